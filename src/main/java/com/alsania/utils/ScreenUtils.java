/*
 * Caches the display size in static fields that other code reads directly; they stay 0 until
 * initScreenSize or getScreenWidth has run.
 */
package com.alsania.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Stores the activity's display size in screenWidth and screenHeight.
     */
    public static void initScreenSize(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        // Refreshes the cached width as a side effect before returning it.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        return screenWidth;
    }
}
