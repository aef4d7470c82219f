/*
 * Collects the url, target and shape through chained setters that return this, and start builds
 * one Glide request from them; nothing loads until start. The static loadResource is a separate
 * one-call load of a drawable resource that shows errorId if the load fails.
 */
package com.alsania.utils.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import android.graphics.drawable.Drawable;

/**
 * One Glide load, configured step by step and run by start().
 */
public class GlideImageRequest {
    private static final int ROUND_RADIUS_DP = 8;

    private final Context context;
    private String url;
    private ImageView target;
    private boolean rounded;
    private boolean circle;

    public GlideImageRequest(Context context) {
        this.context = context;
    }

    public GlideImageRequest load(String url) {
        this.url = url;
        return this;
    }

    public GlideImageRequest into(ImageView target) {
        this.target = target;
        return this;
    }

    public GlideImageRequest setRounded(boolean rounded) {
        this.rounded = rounded;
        return this;
    }

    /**
     * A circle crop wins over rounded corners when both are set.
     */
    public GlideImageRequest setCircle(boolean circle) {
        this.circle = circle;
        return this;
    }

    public void start() {
        // Glide.with(context) ties the load to the lifecycle that Glide finds for that context.
        RequestBuilder<Drawable> request = Glide.with(context).load(url);
        if (circle) {
            request = request.transform(new CircleCrop());
        } else if (rounded) {
            // Converts 8 dp to pixels, rounded half up: at density 1.33, 10.64 + 0.5 = 11.14,
            // which truncates to 11.
            int radius = (int) (ROUND_RADIUS_DP * context.getResources().getDisplayMetrics().density + 0.5f);
            request = request.transform(new RoundedCorners(radius));
        }
        request.into(target);
    }

    public static void loadResource(Context context, int id, int errorId, ImageView imageView) {
        Glide.with(context).load(id).error(errorId).into(imageView);
    }
}
