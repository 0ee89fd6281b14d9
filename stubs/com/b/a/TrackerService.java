package com.b.a;

import android.content.Context;

/** Stand-in for the tracker library's service; it tracks and sends nothing. */
public class TrackerService
{
	public TrackerService(Context context, Region region, String key)
	{
	}

	public void start()
	{
	}

	public void stop()
	{
	}
}
