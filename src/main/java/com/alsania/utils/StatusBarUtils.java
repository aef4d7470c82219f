/*
 * Each entry point that draws under the bar first calls setImmersive, which lays the window out
 * behind a transparent status bar. The caller then either pads a title view or sizes and colours a
 * placeholder view by getStatusBarHeight, so that content does not sit beneath the bar's icons.
 * The icon colour is switched separately through the light-status-bar flag, which takes effect
 * only from Android 6. Colour setters that run after setImmersive overwrite the transparent colour
 * it sets.
 */
package com.alsania.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alsania.ui.ShowSelfApp;

/**
 * Status bar helpers: content drawn behind a transparent status bar, placeholder views sized to
 * the bar, and dark or light bar icons.
 */
public class StatusBarUtils {

    public static int getStatusBarHeight() {
        Context context = ShowSelfApp.getAppContext();
        if (context != null) {
            // Looks up the platform's own status_bar_height dimension by name; an id of 0 means
            // the system does not define it.
            int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (id > 0) {
                return context.getResources().getDimensionPixelSize(id);
            }
        }
        // With no app context, or no such dimension, 24 dp converted to pixels is used instead.
        return DensityUtils.dp2px(24.0F);
    }

    public static boolean isImmersiveSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Lets the content run under a transparent status bar.
     */
    public static void setImmersive(Activity activity) {
        Window window = activity.getWindow();
        // The translucent flag must be cleared, or the system draws its own scrim over the colour
        // set below; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the bar colour
        // itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        // OR-ing onto the current flags keeps bits such as the light-status-bar flag set by
        // setDarkIcons; LAYOUT_FULLSCREEN lets content extend under the bar, and LAYOUT_STABLE
        // keeps the insets fixed.
        int flags = decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decor.setSystemUiVisibility(flags);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Immersive status bar; a given title view gets the bar's height as its top padding so its
     * content stays below the bar.
     */
    public static void initStatusBar(Activity activity, View titleView) {
        setImmersive(activity);
        if (titleView != null) {
            // Only the top padding is replaced, so calling this twice on the same view does not
            // add the height twice.
            titleView.setPadding(titleView.getPaddingLeft(), getStatusBarHeight(),
                    titleView.getPaddingRight(), titleView.getPaddingBottom());
        }
    }

    public static void setStatusBar(Activity activity, View titleView) {
        initStatusBar(activity, titleView);
    }

    public static void setTranslucent(Activity activity, View titleView) {
        initStatusBar(activity, titleView);
    }

    public static void applyStatusBar(Activity activity, int color, View titleView) {
        initStatusBar(activity, titleView);
        // The colour is set after initStatusBar, because setImmersive has just made the bar
        // transparent.
        activity.getWindow().setStatusBarColor(color);
    }

    public static void setStatusBarAlpha(Activity activity, int alpha, View titleView) {
        initStatusBar(activity, titleView);
        // Black with the given alpha (0 to 255): 0 leaves the bar fully transparent, and 128
        // darkens it by about half.
        activity.getWindow().setStatusBarColor(Color.argb(alpha, 0, 0, 0));
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    /**
     * Colours the placeholder view under the transparent bar; the icons turn dark on a light
     * colour and light on a dark one. fitHeight sizes the view to the bar.
     */
    public static void setStatusBarColor(Activity activity, View statusBarView, int colorRes, boolean fitHeight) {
        // colorRes is a colour resource id, not a colour value.
        int color = activity.getResources().getColor(colorRes);
        paintStatusBarView(activity, statusBarView, color, fitHeight);
        // Dark icons are chosen for light colours so they stay readable: white gives dark icons,
        // and any colour with alpha below 128 gives light ones.
        setDarkIcons(activity, isLightColor(color));
    }

    public static void setDarkTextMode(Activity activity, View statusBarView, int colorRes, boolean fitHeight) {
        paintStatusBarView(activity, statusBarView, activity.getResources().getColor(colorRes), fitHeight);
        setDarkIcons(activity, true);
    }

    public static void setLightTextMode(Activity activity, View statusBarView, int colorRes, boolean fitHeight) {
        paintStatusBarView(activity, statusBarView, activity.getResources().getColor(colorRes), fitHeight);
        setDarkIcons(activity, false);
    }

    public static void setDarkStatusBarText(Activity activity) {
        setDarkIcons(activity, true);
    }

    public static void setLightStatusBarText(Activity activity) {
        setDarkIcons(activity, false);
    }

    /**
     * Sets the title bar's background; with immersive set, the bar shows through the status bar.
     */
    public static void setTitleBarBackground(Activity activity, View titleBar, Drawable background, boolean immersive) {
        titleBar.setBackground(background);
        if (immersive) {
            setImmersive(activity);
        }
    }

    /**
     * setImmersive runs even when no placeholder view is given, so the bar still becomes
     * transparent.
     */
    private static void paintStatusBarView(Activity activity, View statusBarView, int color, boolean fitHeight) {
        setImmersive(activity);
        if (statusBarView == null) {
            return;
        }
        statusBarView.setBackgroundColor(color);
        if (fitHeight) {
            ViewGroup.LayoutParams lp = statusBarView.getLayoutParams();
            // A view without layout params, for example one not yet attached, keeps its height.
            if (lp != null) {
                lp.height = getStatusBarHeight();
                statusBarView.setLayoutParams(lp);
            }
        }
    }

    private static void setDarkIcons(Activity activity, boolean dark) {
        // The light-status-bar flag exists only from Android 6; earlier systems keep their own
        // icon colour.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            // Only that one bit is cleared, so the layout flags set by setImmersive stay
            // untouched.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    private static boolean isLightColor(int color) {
        // Colours that are mostly transparent count as dark.
        if (Color.alpha(color) < 128) {
            return false;
        }
        // Weighted brightness from 0 to 255: white gives 255 (light), mid grey 128 gives 128
        // (dark), and pure yellow gives about 226 (light).
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance > 186;
    }
}
