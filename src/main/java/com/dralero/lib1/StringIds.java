package com.dralero.lib1;

/**
 * The string ids that the dialogs use, as aapt generates them.
 */
public final class StringIds {
	/**
	 * Each field must match a string resource name; a rename there breaks the build here.
	 */
	public static final int linkUrl = R.string.linkUrl;
	public static final int linkButton = R.string.linkButton;
	public static final int billingUnavailableTitle = R.string.billingUnavailableTitle;
	public static final int billingUnavailableMessage = R.string.billingUnavailableMessage;
	public static final int purchaseFailedTitle = R.string.purchaseFailedTitle;
	public static final int purchaseFailedMessage = R.string.purchaseFailedMessage;
}
