/*
 * Converts dp to pixels by system density, e.g. 10dp at 1.5 gives 15.
 */
package com.utils;

import android.content.res.Resources;

public class DensityUtil {

    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5F);
    }
}
