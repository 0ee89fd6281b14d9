package com.dralero.LibAnimate;

import android.content.Context;

/**
 * Stand-in for the store's in-app billing service, which is not to be had here. It answers unpaid,
 * always: billing is supported, restoring finds nothing bought, and a purchase request cannot be
 * paid. Its answers reach the registered PurchaseObserver through PurchaseRegistry.
 */
public class BillingService
{
	/** Nothing is bound here, so the context is not kept. */
	public void setContext(Context context)
	{
	}

	public boolean checkBillingSupported()
	{
		// Answered at once here, before this method returns.
		PurchaseRegistry.billingSupported(true);
		return true;
	}

	/** Nothing can be paid here, so the request is refused. */
	public boolean requestPurchase(String productId, String payload)
	{
		return false;
	}

	/** Nothing was bought, so only the end of the restore is reported. */
	public boolean restoreTransactions()
	{
		PurchaseRegistry.transactionsRestored();
		return true;
	}

	public void unbind()
	{
	}
}
