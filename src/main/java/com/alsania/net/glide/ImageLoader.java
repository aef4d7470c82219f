/*
 * Wraps a single Glide request in a reusable builder. The setters record the image source and
 * display options, and load() turns them into a RequestBuilder and sends it into the image view,
 * or into the target field when no view is set. Every load() ends with reset(), so no option
 * carries over to the next load, and the view and source must be supplied again each time.
 * Exceptions raised while building or starting the request are printed and swallowed.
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
import com.alsania.utils.Utils;

public class ImageLoader {
    private Context context;
    /**
     * Chooses the source in load(): "LOAD_TYPE_URL", "LOAD_TYPE_RES" or "LOAD_TYPE_FILE". Any
     * other string makes load() throw internally; that exception is caught and printed, and
     * nothing loads.
     */
    private String loadType;
    private ImageView imageView;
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

    public ImageLoader(Context context) {
        this.context = context;
        // Sets the same defaults that a finished load() restores: a URL source, no animation,
        // memory cache on and no override size.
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

    public ImageLoader setLoadType(String type) {
        loadType = type;
        return this;
    }

    public ImageLoader setMemoryCache(boolean memoryCache) {
        this.memoryCache = memoryCache;
        return this;
    }

    public ImageLoader setImageView(ImageView imageView) {
        this.imageView = imageView;
        return this;
    }

    public ImageLoader setUrl(String url) {
        // The URL passes through Utils.formatUrl before it is stored, unlike
        // TargetImageLoader.setUrl, which stores the URL as given.
        this.url = Utils.formatUrl(url);
        return this;
    }

    public ImageLoader setResId(int resId) {
        this.resId = resId;
        return this;
    }

    public ImageLoader setPlaceholderResId(int placeholderResId) {
        this.placeholderResId = placeholderResId;
        return this;
    }

    public ImageLoader setErrorResId(int errorResId) {
        this.errorResId = errorResId;
        return this;
    }

    public ImageLoader setDontAnimate(boolean flag) {
        this.dontAnimate = flag;
        return this;
    }

    public ImageLoader setCenterCrop(boolean flag) {
        this.centerCrop = flag;
        return this;
    }

    public ImageLoader setRoundCorners(boolean flag) {
        this.roundCorners = flag;
        return this;
    }

    public ImageLoader setCornerRadius(int radius) {
        this.cornerRadius = radius;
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
                    // Boxing with Integer.valueOf selects Glide's load(Integer) overload, which
                    // treats the number as a resource id.
                    request = Glide.with(context).load(Integer.valueOf(resId));
                    break;
                case "LOAD_TYPE_FILE":
                    request = Glide.with(context).load(filePath);
                    break;
            }

            if (request == null) {
                throw new RuntimeException("Unrecognizable load type");
            }

            // Disk caching is always ALL, which keeps both the source data and the transformed
            // results; only memory caching can be switched off.
            request = request.diskCacheStrategy(DiskCacheStrategy.ALL);

            // Zero is never a valid Android resource id, so 0 serves as "unset" for both the
            // placeholder and the error drawable.
            if (placeholderResId != 0) {
                request = request.placeholder(placeholderResId);
            }

            if (errorResId != 0) {
                request = request.error(errorResId);
            }

            if (dontAnimate) {
                request = request.dontAnimate();
            }

            if (centerCrop) {
                request = request.apply(RequestOptions.centerCropTransform());
            }

            // Glide's RoundedCorners requires a radius above zero, so enabling rounding without
            // setting a radius throws here; the catch below prints the error and nothing loads.
            if (roundCorners) {
                request = request.apply(RequestOptions.bitmapTransform(new RoundedCorners(cornerRadius)));
            }

            if (!memoryCache) {
                request = request.skipMemoryCache(true);
            }

            // Both sizes must be non-zero. A single size is ignored, so 200 by 0 keeps Glide's own
            // sizing.
            if (overrideWidth != 0 && overrideHeight != 0) {
                request = request.override(overrideWidth, overrideHeight);
            }

            // When both are present, the view takes precedence over target.
            if (imageView != null) {
                request.into(imageView);
            } else {
                request.into(target);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // reset() runs even after a caught failure, so the view reference is dropped and the next
        // load starts from the defaults.
        reset();
    }
}
