package com.dralero.LibAnimate;

/**
 * Holds the one registered PurchaseObserver. The billing service's answers reach it through here,
 * posted on its Handler; with none registered an answer is dropped.
 */
public final class PurchaseRegistry
{
	/**
	 * Only one observer at a time: register replaces the previous one.
	 */
	private static PurchaseObserver observer;

	public static synchronized void register(PurchaseObserver purchaseObserver)
	{
		observer = purchaseObserver;
	}

	public static synchronized void unregister()
	{
		observer = null;
	}

	static synchronized void billingSupported(final boolean supported)
	{
		// The captured observer still hears a posted answer even if unregistered before it runs.
		final PurchaseObserver target = observer;
		if (target != null)
		{
			target.handler.post(() -> target.onBillingSupported(supported));
		}
	}

	static synchronized void transactionsRestored()
	{
		final PurchaseObserver target = observer;
		if (target != null)
		{
			target.handler.post(() -> target.onTransactionsRestored());
		}
	}
}
