package com.dralero.LibAnimate;

import android.app.Activity;
import android.os.Handler;

/**
 * Hears the billing service's answers for an activity. PurchaseRegistry delivers them on the
 * observer's Handler.
 */
public abstract class PurchaseObserver
{
	/**
	 * Every answer for this observer is posted here, so it runs on this Handler's thread.
	 */
	final Handler handler;

	public PurchaseObserver(Activity activity, Handler handler)
	{
		this.handler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onRequestPurchaseResponse(ResponseCode responseCode);

	public abstract void onPurchaseStateChange(PurchaseState purchaseState, String productId, String orderId);

	public abstract void onTransactionsRestored();
}
