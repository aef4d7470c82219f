/*
 * Image listener that sets an ImageView to a fixed pixel height with width matching the bitmap's
 * aspect ratio, and to a square of that size on error.
 */
package com.alsania.utils;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.alsania.net.image.ImageLoader;

public class ImageSizeListener implements ImageLoader.ImageListener {

	private ImageView imageView;
	private ViewGroup.LayoutParams layoutParams;

	// default size is 15dp
	private static final int defaultSize = DensityUtils.dp2px(15.0F);
	/**
	 * size is in pixels; the 15dp default is converted once when the class loads.
	 */
	private int size = defaultSize;

	/**
	 * A heightDp of 0 or less keeps the 15dp default; a positive value is converted to pixels.
	 */
	public ImageSizeListener(ImageView imageView, int heightDp) {
		super();
		this.imageView = imageView;
		// The view's existing LayoutParams object is kept and changed in place, so the view must
		// already have params.
		layoutParams = imageView.getLayoutParams();
		if (heightDp > 0) {
			size = DensityUtils.dp2px(heightDp);
		}
	}

	public ImageSizeListener(ImageView imageView) {
		this(imageView, 0);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		layoutParams.width = size;
		layoutParams.height = size;
		imageView.requestLayout();
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
		// A missing container or bitmap leaves the view untouched.
		if (container != null && container.getBitmap() != null) {
			layoutParams.height = size;
			// E.g. a 60x30 bitmap with size 45 gives width 60*45/30 = 90.
			layoutParams.width = container.getBitmap().getWidth() * size / container.getBitmap().getHeight();
			imageView.setImageBitmap(container.getBitmap());
		}
	}
}
