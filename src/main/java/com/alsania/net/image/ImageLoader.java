package com.alsania.net.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

/**
 * The app's image loader in the shape of Volley's: one per app, displayImage puts a URL's image
 * into a view, or hands the decoded bitmap to a listener that shows it itself. The loading is done
 * by Glide. A newer call for the same view replaces the older one.
 */
public class ImageLoader {
    public interface ImageListener {
        /** Called once with the full-size bitmap, never with a null one. */
        void onResponse(ImageContainer container, boolean isImmediate);

        void onErrorResponse(VolleyError error);
    }

    public static class ImageContainer {
        private final Bitmap bitmap;

        ImageContainer(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    private static ImageLoader instance;
    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    /** Empties the disk cache of loaded images; must not run on the main thread. */
    public void clearDiscCache(Context context) {
        Glide.get(context).clearDiskCache();
    }

    public void displayImage(String url, ImageView view) {
        displayImage(url, view, 0);
    }

    /** defaultImage (0 for none) shows while loading and when the URL gives no image. No view, nothing to show. */
    public void displayImage(String url, ImageView view, int defaultImage) {
        if (view == null) {
            return;
        }
        RequestBuilder<Drawable> request = Glide.with(context).load(url);
        if (defaultImage != 0) {
            request = request.placeholder(defaultImage).error(defaultImage);
        }
        request.into(view);
    }

    public void displayImage(String url, ImageView view, ImageListener listener) {
        displayImage(url, view, 0, listener);
    }

    /** For the full-screen viewer: the listener gets the image at its own size, as always here. */
    public void displayShowImage(String url, ImageView view, ImageListener listener) {
        displayImage(url, view, 0, listener);
    }

    public void displayImage(final String url, ImageView view, int defaultImage, final ImageListener listener) {
        if (defaultImage != 0) {
            view.setImageResource(defaultImage);
        }
        Glide.with(context).asBitmap().load(url).override(Target.SIZE_ORIGINAL)
                .into(new CustomViewTarget<ImageView, Bitmap>(view) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        listener.onResponse(new ImageContainer(resource), false);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        listener.onErrorResponse(new VolleyError("image not loaded: " + url));
                    }

                    @Override
                    protected void onResourceCleared(Drawable placeholder) {
                    }
                });
    }
}
