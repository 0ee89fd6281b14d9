package com.dralero.lib1;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public final class CarouselAdapter
	extends
		BaseAdapter {
    /** Activity that owns the gallery and its images */
    final DraleroLib1Activity activity;

	private Context context;

	public CarouselAdapter(final DraleroLib1Activity activityArg, 
											final Context contextArg) {
		super();
		activity = activityArg;
		context = contextArg;
	}
	
	/**
	 * The item count is the app's letter count, so every position maps to a letter picture.
	 */
	public final int getCount() {
		return activity.baseApp.getOffsetA();
	}

	public final Object getItem(int position) {
		return position;
	}

	public final long getItemId(int position) {
		return position;
	}

	/**
	 * A new ImageView is made on every call and convertView is not reused. Each image fills the
	 * whole gallery size, so the gallery must already be laid out with a nonzero size.
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(context);
		
		imageView.setImageResource(activity.baseApp.getPrimary(activity.imageSelection, position));
			
		int galleryWidth = activity.gallery.getWidth();
		int galleryHeight = activity.gallery.getHeight();

		imageView.setLayoutParams(new Gallery.LayoutParams(galleryWidth,
				galleryHeight));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// light grey background behind each image
		imageView.setBackgroundColor(0xffcccccc);

		return imageView;
	}

}
