package com.dralero.LibAnimate;

/** The state of a purchase as the billing service reports it. */
public enum PurchaseState
{
	/**
	 * REFUNDED takes back what PURCHASED gave, as the activity tests show.
	 */
	PURCHASED, REFUNDED
}
