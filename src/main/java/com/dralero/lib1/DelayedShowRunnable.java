/*
 * When run, calls the activity's onPositionSelected with the resource id given at construction and
 * true.
 */
package com.dralero.lib1;

final class DelayedShowRunnable implements Runnable {
	final DraleroLib1Activity activity;
    private final int resourceId;
	
	DelayedShowRunnable(final DraleroLib1Activity activityArg,
									final int resourceIdArg) {
		activity = activityArg;
		this.resourceId = resourceIdArg;
	}
	
    public final void run() {
        activity.onPositionSelected(resourceId, true);
    }
}
