package com.adwhirl;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad network library's banner view: a plain placeholder that shows the word Ad
 * on a solid colour. Nothing is fetched.
 */
public class AdWhirlLayout extends TextView
{
	/** The app's callback for custom ad events; the placeholder makes none. */
	public interface AdWhirlInterface
	{
		void adWhirlGeneric();
	}

	public AdWhirlLayout(Activity activity, String key)
	{
		super(activity);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(0xff8a6d3b);
	}

	/**
	 * The interface is dropped here, unlike AdWhirl, which keeps it.
	 */
	public void setAdWhirlInterface(AdWhirlInterface adWhirlInterface)
	{
	}
}
