package com.alsania.net.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.c_2;
import com.bumptech.glide.d.a.h;
import com.bumptech.glide.d.f;
import com.bumptech.glide.i;
import com.bumptech.glide.load.b.j;
import com.bumptech.glide.load.d.a.u;
import com.alsania.utils.Utils;

/**
 * One-shot builder: set the options, then call load(). Every option returns to its default
 * afterwards, so each load must set everything it needs again.
 */
public class ImageLoader {
    private Context context;
    private String loadType;
    private ImageView imageView;
    private h target;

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
        // The url is stored as Utils.formatUrl returns it, not as passed in.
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
        // Returning here skips reset(), so the options set for this call stay for the next one.
        if (context == null)
            return;

        i request = null;

        try {
            switch (loadType) {
                case "LOAD_TYPE_URL":
                    request = c_2.b(context).a(url);
                    break;
                case "LOAD_TYPE_RES":
                    request = c_2.b(context).a(Integer.valueOf(resId));
                    break;
                case "LOAD_TYPE_FILE":
                    request = c_2.b(context).a(filePath);
                    break;
            }

            // An unknown load type leaves request null. The exception thrown here is caught below,
            // so nothing loads and the options are still reset.
            if (request == null) {
                throw new RuntimeException("Unrecognizable load type");
            }

            request = (i) request.a(j.a);

            // Zero means no placeholder; errorResId works the same way.
            if (placeholderResId != 0) {
                request = (i) request.a(placeholderResId);
            }

            if (errorResId != 0) {
                request = (i) request.b(errorResId);
            }

            if (dontAnimate) {
                request = (i) request.f();
            }

            if (centerCrop) {
                request = request.a(f.a());
            }

            if (roundCorners) {
                request = request.a(f.b(new u(cornerRadius)));
            }

            if (!memoryCache) {
                request = (i) request.j();
            }

            // Both sizes must be nonzero; if either is zero, no size is set.
            if (overrideWidth != 0 && overrideHeight != 0) {
                request = (i) request.a(overrideWidth, overrideHeight);
            }

            // An ImageView takes precedence; target is used only when no view was given.
            if (imageView != null) {
                request.a(imageView);
            } else {
                request.a(target);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs after a successful load and after any caught exception alike.
        reset();
    }
}
