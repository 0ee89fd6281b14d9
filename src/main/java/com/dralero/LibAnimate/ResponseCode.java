package com.dralero.LibAnimate;

/** The billing service's answer to a purchase request. */
public enum ResponseCode
{
	/**
	 * Only two answers are told apart: success and a cancel by the user.
	 */
	RESULT_OK, RESULT_USER_CANCELED
}
