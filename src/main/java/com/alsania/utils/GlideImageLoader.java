/*
 * Static shortcuts that build a GlideImageRequest for a URL and start it into an ImageView;
 * loadImage and loadRounded take the context from the view.
 */
package com.alsania.utils;

import android.content.Context;
import android.widget.ImageView;

import com.alsania.utils.glide.GlideImageRequest;

public class GlideImageLoader {


    public static void loadImageWithContext(final Context context, final String url, final ImageView imageView) {
        new GlideImageRequest(context).load(url).into(imageView).start();
    }

    public static void loadImage(final String url, final ImageView imageView) {
        new GlideImageRequest(imageView.getContext()).load(url).into(imageView).start();
    }

    public static void loadRounded(final String url, final ImageView imageView) {
        // Sets both the rounded and the circle flag before starting.
        new GlideImageRequest(imageView.getContext()).load(url).setRounded(true).setCircle(true).into(imageView).start();
    }

    public static void loadResource(Context context, final int id, final int errorId, final ImageView imageView) {
        GlideImageRequest.loadResource(context, id, errorId, imageView);
    }
}
