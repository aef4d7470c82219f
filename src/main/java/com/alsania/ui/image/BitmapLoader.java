package com.alsania.ui.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;

/**
 * Loads a picture from its URL as a bitmap. It blocks, so callers run it off the main thread.
 */
public class BitmapLoader {

    public static Bitmap loadBitmap(Context context, String url) {
        try {
            return Glide.with(context.getApplicationContext()).asBitmap().load(url).submit().get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
