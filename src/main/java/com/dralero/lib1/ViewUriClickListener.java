/*
 * On a click of any dialog button, whichever button it is, builds a view intent for the stored URI
 * and starts it from the activity.
 */
package com.dralero.lib1;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 *  Opens the given Uniform Resource Identifier when the dialog button is clicked.
 */
final class ViewUriClickListener implements DialogInterface.OnClickListener {
    final DraleroLib1Activity activity;
    private final Uri uri;
    
	ViewUriClickListener(final DraleroLib1Activity activityArg,
									final Uri uriArg) {
		activity = activityArg;
		this.uri = uriArg;
	}
	
    public final void onClick(final DialogInterface dialog, final int which) {
        // The action string is the platform's standard view action, so the system chooses an app
        // that can show the URI.
        Intent webintent = new Intent("android.intent.action.VIEW", uri);
        activity.startActivity(webintent);
    }
}
