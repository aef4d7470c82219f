/*
 * Listens for an image load, and once a bitmap arrives, puts it in the given image view and
 * resizes the view to 75 by 75 dp, centered by LinearLayout params. Errors and responses without a
 * bitmap leave the view unchanged.
 */
package com.alsania.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.alsania.net.image.ImageLoader;

public class ImageDisplayListener implements ImageLoader.ImageListener {
    private ImageView imageView;
    private Context context;
    private LinearLayout.LayoutParams layoutParams;

    public ImageDisplayListener(ImageView imageView, Context context) {
        super();
        this.imageView = imageView;
        this.context = context;
        // The params are built once from the context's density, and every successful response
        // reuses the same object.
        layoutParams=new LinearLayout.LayoutParams(DensityUtils.dp(context,75),DensityUtils.dp(context,75));
        layoutParams.gravity= Gravity.CENTER;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        if (response == null) {
            return;
        }
        // A response can arrive with no bitmap, and only a real bitmap changes the view's size or
        // image.
        if (response.getBitmap() != null) {
            imageView.setLayoutParams(layoutParams);
            imageView.setImageBitmap(response.getBitmap());
        }
    }

}
