/*
 * Converts dp and sp to whole pixels by multiplying by the display's density or scaled density and
 * rounding; every dp-named method ends in one of the two dp2px forms. The forms without a context
 * read the application's display metrics, or the system resources' metrics when no application
 * context is available.
 */
package com.alsania.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.alsania.ui.ShowSelfApp;

/**
 * dp/sp to pixel conversion. The forms without a context use the application's display.
 */
public class DensityUtils {

    private static DisplayMetrics appMetrics() {
        Context context = ShowSelfApp.getAppContext();
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    private static int toPx(DisplayMetrics dm, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, so 28 px.
        return (int) (dp * dm.density + 0.5f);
    }

    public static int dp2px(float dp) {
        return toPx(appMetrics(), dp);
    }

    public static int dp2px(Context context, float dp) {
        return toPx(context.getResources().getDisplayMetrics(), dp);
    }

    public static int dip2px(float dp) {
        return dp2px(dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dp(float dp) {
        return dp2px(dp);
    }

    public static int dp(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int appDp2px(float dp) {
        return dp2px(dp);
    }

    public static int spToPx(float sp) {
        // scaledDensity also carries the user's font size setting, so sp sizes follow it.
        return (int) (sp * appMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth() {
        // Pixel width of the application's display as the metrics currently report it.
        return appMetrics().widthPixels;
    }
}
