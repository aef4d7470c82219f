/*
 * Uses the same Glide request pipeline as ImageLoader, but delivers the result to a
 * caller-supplied Target so the caller receives the Drawable instead of binding it to an
 * ImageView. setTarget and setUrl are the only setters, so every other option stays at its reset()
 * default: a URL source, disk cache ALL, no animation, and memory cache on. Each load() clears all
 * fields afterwards, so a target and a URL must be set again before each call.
 */
package com.alsania.net.glide;

import android.content.Context;
import android.widget.ImageView;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public class TargetImageLoader {
    private Context context;
    private String loadType;
    private ImageView imageView;
    /**
     * No setter exists for imageView, so load() always hands the request to this target.
     */
    private Target<Drawable> target;

    // use for LOAD_TYPE_URL
    private String url;

    // use for LOAD_TYPE_FILE
    private String filePath;

    // use for LOAD_TYPE_RES
    private int resId;

    // Set a placeholder to be displayed while the image is loading.
    private int placeholderResId;

    // Set an error placeholder to be displayed when the model is null or
    // Glide failed to load the resource from the given model.
    private int errorResId;

    private boolean dontAnimate;

    // 缩放方式
    private boolean centerCrop;

    // 倒圆角
    private boolean roundCorners;
    private int cornerRadius;

    // cache
    private boolean memoryCache;

    // width/height
    private int overrideWidth;
    private int overrideHeight;

    public TargetImageLoader(Context context) {
        this.context = context;
        reset();
    }

    private void reset() {
        url = "";
        filePath = "";
        loadType = "LOAD_TYPE_URL";
        resId = 0;
        placeholderResId = 0;
        errorResId = 0;
        overrideWidth = 0;
        overrideHeight = 0;

        dontAnimate = true;
        centerCrop = false;

        roundCorners = false;

        memoryCache = true;

        cornerRadius = 0;

        target = null;
        imageView = null;
    }

    public TargetImageLoader setTarget(Target<Drawable> target) {
        this.target = target;
        return this;
    }

    public TargetImageLoader setUrl(String url) {
        // Stored as given, without the formatting that ImageLoader.setUrl applies, so the string
        // reaches Glide unchanged.
        this.url = url;
        return this;
    }

    public void load() {
        if (context == null)
            return;

        RequestBuilder<Drawable> request = null;

        try {
            switch (loadType) {
                case "LOAD_TYPE_URL":
                    request = Glide.with(context).load(url);
                    break;
                case "LOAD_TYPE_RES":
                    request = Glide.with(context).load(Integer.valueOf(resId));
                    break;
                case "LOAD_TYPE_FILE":
                    request = Glide.with(context).load(filePath);
                    break;
            }

            if (request == null) {
                throw new RuntimeException("Unrecognizable load type");
            }

            request = request.diskCacheStrategy(DiskCacheStrategy.ALL);

            if (placeholderResId != 0) {
                request = request.placeholder(placeholderResId);
            }

            if (errorResId != 0) {
                request = request.error(errorResId);
            }

            if (dontAnimate) {
                request = request.dontAnimate();//no transition
            }

            if (centerCrop) {
                request = request.apply(RequestOptions.centerCropTransform());//CENTER_CROP
            }

            if (roundCorners) {
                request = request.apply(RequestOptions.bitmapTransform(new RoundedCorners(cornerRadius)));//切圆角
            }

            if (!memoryCache) {
                request = request.skipMemoryCache(true);//no memory cache
            }

            if (overrideWidth != 0 && overrideHeight != 0) {
                request = request.override(overrideWidth, overrideHeight);//width and height
            }

            if (imageView != null) {
                request.into(imageView);
            } else {
                // Calling into() with a null target throws. The exception is caught and printed
                // below, so calling load() before setTarget delivers nothing.
                request.into(target);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Clearing the fields does not cancel the request just started; Glide holds its own
        // reference to the target and still calls it.
        reset();
    }
}
