package com.adwhirl;

/** Stand-in for the ad network library's targeting settings; no ad is requested with them. */
public class AdWhirlTargeting
{
	public enum Gender
	{
		MALE
	}

	public static void setAge(int age)
	{
	}

	public static void setGender(Gender gender)
	{
	}

	public static void setKeywords(String keywords)
	{
	}

	public static void setPostalCode(String postalCode)
	{
	}

	public static void setTestMode(boolean testMode)
	{
	}
}
