/*
 * Image listener that transforms a loaded bitmap before setting it on an ImageView, choosing one
 * of three treatments from its fields.
 */
package com.alsania.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.alsania.net.image.ImageLoader;

public class ScaledImageListener implements ImageLoader.ImageListener {
	
	private int scaleDivisor;
	private ImageView imageView;
	private int targetWidth;
	private int targetHeight;
	
	public ScaledImageListener(ImageView view, int width, int height) {
		imageView = view;
		targetWidth = width;
		targetHeight = height;
	}
	
	/**
	 * Leaves the targets at 0, so with the default scaleDivisor of 0 responses go to the
	 * getRoundCornerBitmap branch.
	 */
	public ScaledImageListener(ImageView view) {
		imageView = view;
	}

	@Override
	public void onErrorResponse(VolleyError arg0) {
		
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
		// Tried in order: a positive scaleDivisor passes width/scaleDivisor to getRoundedBitmap
		// (200/4 = 50); else a positive targetHeight scales to targetWidth x targetHeight; else
		// getRoundCornerBitmap gets 0.
		if (scaleDivisor > 0) {
			Bitmap bmp = Utils.getRoundedBitmap(container.getBitmap(), container.getBitmap().getWidth() / scaleDivisor);
			imageView.setImageBitmap(bmp);
		} else if (targetHeight > 0) {
			Bitmap bmp = Utils.scaleBitmap(container.getBitmap(), targetWidth, targetHeight);
			imageView.setImageBitmap(bmp);
		} else {
			Bitmap bmp = Utils.getRoundCornerBitmap(container.getBitmap(), 0.0f);
			imageView.setImageBitmap(bmp);
		}
	}

}
