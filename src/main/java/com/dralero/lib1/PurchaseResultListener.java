package com.dralero.lib1;

import android.os.Handler;

import com.dralero.LibAnimate.PurchaseObserver;

/**
 * Forwards billing results to the activity.
 */
final class PurchaseResultListener
	extends
		PurchaseObserver {
	
    /** Activity that receives the purchase results */
    final DraleroLib1Activity activity;

	public PurchaseResultListener(final DraleroLib1Activity activityArg, 
														final Handler handlerArg) {
		super(activityArg, handlerArg);
		activity = activityArg;
	}

	@Override
	public final void onTransactionsRestored() {
	}

    /**
     * Queries the purchased items when billing is supported, otherwise shows
     * dialog 2.
     * @param supported whether billing is supported
     */
	@Override
	public final void onBillingSupported(final boolean supported) {
		if (supported) {
			activity.restoreTransactionsIfUnchecked();
		} else
			activity.showDialog(2);
	}

	@Override
	public final void onRequestPurchaseResponse(final com.dralero.LibAnimate.ResponseCode responseCode) {
	}

    /**
     * Called when the state of a purchase changes
     * @param purchaseState new state of the purchase
     * @param productId identifies the purchased item
     * @param orderId compared against the selected account
     */
	@Override
	public final void onPurchaseStateChange(final com.dralero.LibAnimate.PurchaseState purchaseState, 
																	 final String productId, 
																	 final String orderId) {
		// A refund clears the stored purchase. A purchase is stored, either under altKeyName when
		// there is no orderId, or by product when orderId matches selectedAccount.
		if (purchaseState == com.dralero.LibAnimate.PurchaseState.REFUNDED) {
			activity.clearPurchase();			
		}
		if (purchaseState == com.dralero.LibAnimate.PurchaseState.PURCHASED) {
			if ((orderId == null) && (productId.startsWith(activity.decode(activity.encodedText)))) {
				activity.savePurchase(activity.altKeyName, activity.selectedAccount);
				return;
			}
			else if (orderId.equals(activity.selectedAccount)) {
				activity.savePurchase(productId, orderId);
				return;
			}
		}
	}

}
