package com.adwhirl;

/** Stand-in for the ad network library's configuration manager; no configuration is fetched. */
public class AdWhirlManager
{
	/**
	 * The timeout is ignored here.
	 */
	public static void setConfigExpireTimeout(long timeout)
	{
	}
}
