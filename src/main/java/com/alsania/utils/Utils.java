/*
 * Static helpers that share a little process-wide state. A main-thread handler lets toasts be
 * shown from worker threads. lastClickTime drives the fast-click guard, and lastSendTime keeps
 * message keys increasing. A single progressDialog slot holds the app's one progress dialog, and a
 * weak reference to the last custom dialog lets other screens ask whether it is still showing.
 * Most calls resolve their context through appContext, so they work without an activity. The many
 * alias methods each forward to one implementation, and a change to that implementation changes
 * all of them.
 */
package com.alsania.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.location.Address;
import android.location.Geocoder;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alsania.data.AreaInfo;
import com.alsania.data.UserInfo;
import com.alsania.net.ApiConfig;
import com.alsania.net.NetConfig;
import com.alsania.resource.RequestManager;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.StorActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.ui.show.AudioShowLauncher;
import com.alsania.view.AlterDialog;
import com.mifeng.ui.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's common helpers: resources, toasts, dialogs, progress dialogs, screen sizes, network
 * state, storage paths, dates and star signs, bitmaps, links and the fast-click guard. Several
 * names do the same thing; each hands on to one implementation.
 */
public class Utils {
    /**
     * The click window used by isFastClick.
     */
    private static final long FAST_CLICK_MILLIS = 500;
    /**
     * Heights in dp that getTopBarHeight adds to the status bar height for the compact and the
     * expanded top bar.
     */
    private static final int TOP_BAR_DP = 60;
    private static final int TOP_BAR_EXPANDED_DP = 90;
    /**
     * The placeholder in icon urls that toMarkUrl replaces with the density suffix.
     */
    private static final String IMAGE_SIZE_MARK = "@size";

    /**
     * Bound to the main looper so that toastText can post from any thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Time of the last counted click, written by isFastClick and onClickEvent; both are
     * synchronized on the class.
     */
    private static long lastClickTime;
    /**
     * The last key returned by createSendTime, so that the next key can be made larger.
     */
    private static long lastSendTime;
    /**
     * The app's one progress dialog; showProgressDialog replaces it and dismissProgressDialog
     * clears it.
     */
    private static ProgressDialog progressDialog;
    /**
     * Held weakly so that a dialog whose activity has gone can still be garbage-collected.
     */
    private static WeakReference<Dialog> lastCustomDialog;

    // ---------------------------------------------------------------- app and resources

    private static Context appContext() {
        // Prefers the stored application context and falls back to the application instance when
        // it is not yet set.
        Context context = ShowSelfApp.getAppContext();
        return context != null ? context : ShowSelfApp.getInstance();
    }

    /**
     * Creates the storage folders the app writes into.
     */
    public static void init() {
        // mkdirs simply returns false when a folder already exists, so init can run more than
        // once.
        new File(getStorageDir(), "myPhoto").mkdirs();
        new File(getStorageDir(), "temp").mkdirs();
        new File(AppConstants2.cacheDir).mkdirs();
    }

    public static String getString(int resId) {
        return appContext().getString(resId);
    }

    public static String getResString(int resId) {
        return getString(resId);
    }

    public static int getColor(int resId) {
        return appContext().getResources().getColor(resId);
    }

    public static int getResColor(int resId) {
        return getColor(resId);
    }

    /**
     * Looking up the app's own package cannot normally fail, so a failure is rethrown unchecked
     * instead of being returned as null.
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getAppPackageName() {
        return appContext().getPackageName();
    }

    /**
     * The build carries no packaged cipher key, so there is none to give.
     */
    public static String getCipherKey() {
        return null;
    }

    /**
     * The build carries no packaged channel, so ApiConfig falls back to the one built from the
     * version.
     */
    public static String getEncodedChannel(Context context) {
        return null;
    }

    // ---------------------------------------------------------------- toasts

    private static void toastText(final CharSequence text) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext(), text, Toast.LENGTH_SHORT).show();
            }
        };
        // A Toast must be made on a thread with a looper; on the main thread it is shown at once,
        // and from any other thread it is posted there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            mainHandler.post(show);
        }
    }

    /**
     * All the overloads down to showPrompt end in toastText, so each shows a short toast using the
     * application context, on the main thread.
     */
    public static void showToast(Context context, String message) {
        toastText(message);
    }

    public static void showToast(Context context, int resId) {
        toastText(getString(resId));
    }

    public static void showToast(String message) {
        toastText(message);
    }

    public static void showToast(int resId) {
        toastText(getString(resId));
    }

    public static void toast(String message) {
        toastText(message);
    }

    public static void toast(Context context, String message) {
        toastText(message);
    }

    public static void toast(int resId) {
        showToast(resId);
    }

    public static void toastById(int resId) {
        showToast(resId);
    }

    public static void toastResource(Context context, int resId) {
        showToast(resId);
    }

    public static void showToastById(Context context, int resId) {
        showToast(resId);
    }

    public static void showToastRes(Context context, int resId) {
        showToast(resId);
    }

    public static void showToastRes(int resId) {
        showToast(resId);
    }

    public static void showResToast(Context context, int resId) {
        showToast(resId);
    }

    public static void showToastMessage(Context context, String message) {
        toastText(message);
    }

    public static void showActivityToast(Activity activity, String message) {
        toastText(message);
    }

    public static void showActivityToastRes(Activity activity, int resId) {
        showToast(resId);
    }

    public static void showMessage(String message) {
        toastText(message);
    }

    public static void showMessage(Context context, String message) {
        toastText(message);
    }

    public static void showHint(String message) {
        toastText(message);
    }

    public static void showTip(String message) {
        toastText(message);
    }

    public static void showPrompt(int resId) {
        showToast(resId);
    }

    // ---------------------------------------------------------------- dialogs

    /**
     * Two-button dialog. A null or empty button text leaves that button out; a colour of 0 keeps
     * the default. The listener (may be null) hears true for the positive button and false for
     * the negative one; either button closes the dialog.
     */
    public static Dialog showCustomDialog(Context context, String title, String message,
                                          String negativeText, int negativeColor,
                                          String positiveText, int positiveColor,
                                          final UserActionListener listener, boolean cancelable) {
        // Showing a dialog on a finishing activity fails for lack of a window, so null is returned
        // instead; callers must allow for null.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // cancelable controls both the back key here and touches outside the dialog below.
        builder.setCancelable(cancelable);
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is closed before the listener runs, so the listener sees it
                    // already gone.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.userAction(false);
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.userAction(true);
                    }
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable);
        // getButton returns null until the dialog is shown, so the tinting must follow show(); a
        // button left out stays null and tintButton skips it.
        dialog.show();
        tintButton(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), negativeColor);
        tintButton(dialog.getButton(DialogInterface.BUTTON_POSITIVE), positiveColor);
        // Each new dialog replaces the remembered one, so isNetworkTipShowing reports only the
        // most recent.
        lastCustomDialog = new WeakReference<Dialog>(dialog);
        return dialog;
    }

    /**
     * The same dialog with a negative button that takes the default colour.
     */
    public static Dialog showCustomDialog(Context context, String title, String message, String negativeText,
                                          String positiveText, int positiveColor,
                                          UserActionListener listener, boolean cancelable) {
        return showCustomDialog(context, title, message, negativeText, 0, positiveText, positiveColor,
                listener, cancelable);
    }

    private static void tintButton(Button button, int color) {
        // 0 means keep the default colour, so fully transparent text cannot be asked for.
        if (button != null && color != 0) {
            button.setTextColor(color);
        }
    }

    public static Dialog showDialog(Context context, String title, String message, String negativeText,
                                    int negativeColor, String positiveText, int positiveColor,
                                    UserActionListener listener, boolean cancelable) {
        return showCustomDialog(context, title, message, negativeText, negativeColor, positiveText,
                positiveColor, listener, cancelable);
    }

    public static Dialog showDialog(Context context, String title, String message, String negativeText,
                                    String positiveText, int positiveColor,
                                    UserActionListener listener, boolean cancelable) {
        return showCustomDialog(context, title, message, negativeText, 0, positiveText, positiveColor,
                listener, cancelable);
    }

    /**
     * The VIP prompt: the positive button opens the store on its VIP tab.
     */
    public static Dialog showDialog(final Activity activity, String message, String positiveText, String negativeText) {
        // The arguments come as message, positiveText, negativeText, which is a different order
        // from showCustomDialog's.
        return showCustomDialog(activity, null, message, negativeText, getColor(R.color.custom_dialog_negative),
                positiveText, getColor(R.color.custom_dialog_positive), new UserActionListener() {
                    @Override
                    public void userAction(boolean positive) {
                        if (positive) {
                            Intent intent = new Intent(activity, StorActivity.class);
                            intent.putExtra("enter_vip", true);
                            activity.startActivity(intent);
                        }
                    }
                }, true);
    }

    public static Dialog showConfirmDialog(Context context, String title, String message, String negativeText,
                                           int negativeColor, String positiveText, int positiveColor,
                                           UserActionListener listener, boolean cancelable) {
        return showCustomDialog(context, title, message, negativeText, negativeColor, positiveText,
                positiveColor, listener, cancelable);
    }

    /**
     * Purchase confirmation on the app's two-button dialog, with the validity period in days.
     */
    public static void showConfirmDialog(Context context, String title, String content, String duration,
                                         AlterDialog.ButtonCallback positive, AlterDialog.ButtonCallback negative) {
        AlterDialog dialog = new AlterDialog(context, title, content);
        dialog.setDuration(duration);
        dialog.setPositiveCallback(positive);
        dialog.setNegativeCallback(negative);
        dialog.createDialog(context);
    }

    public static void showAlertDialog(Context context, String title, String message, String positiveText,
                                       AlterDialog.ButtonCallback positive) {
        AlterDialog dialog = new AlterDialog(context, title, message);
        dialog.setPositiveText(positiveText);
        dialog.setPositiveCallback(positive);
        dialog.createDialog(context);
    }

    public static void showSingleButtonDialog(Context context, String title, String message, String buttonText,
                                              AlterDialog.ButtonCallback callback) {
        showAlertDialog(context, title, message, buttonText, callback);
    }

    public static NoticeDialog showNoticeDialog(Context context, String title, String message, String negativeText,
                                                int negativeColor, String positiveText, int positiveColor,
                                                UserActionListener listener, boolean cancelable) {
        // If the activity is finishing, the wrapped dialog is null.
        return new NoticeDialog(showCustomDialog(context, title, message, negativeText, negativeColor,
                positiveText, positiveColor, listener, cancelable));
    }

    public static Dialog showPromptDialog(Context context, String message, String positiveText, String negativeText) {
        // No listener is given, so either button only closes the dialog.
        return showCustomDialog(context, null, message, negativeText, getColor(R.color.custom_dialog_negative),
                positiveText, getColor(R.color.custom_dialog_positive), null, true);
    }

    /**
     * A server error shown as a one-button dialog.
     */
    public static void showErrorMessage(Activity activity, String message) {
        // A null negative text leaves only the positive button.
        showCustomDialog(activity, getString(R.string.prompt), message, null, 0, getString(R.string.positive),
                getColor(R.color.custom_dialog_positive), null, true);
    }

    /**
     * A room notice (JSON with "roomid" and "message" or "content") that invites the user to
     * another room; confirming enters it.
     */
    public static void handleRoomNotice(final Activity activity, String json) {
        try {
            JSONObject notice = new JSONObject(json);
            // optInt gives 0 when "roomid" is missing or not a number, and the notice is then
            // ignored.
            final int roomId = notice.optInt("roomid");
            // "message" is used if present, then "content", and an empty string if neither is
            // present.
            String message = notice.optString("message", notice.optString("content"));
            if (roomId == 0 || TextUtils.isEmpty(message)) {
                return;
            }
            // A user already in the invited room is not asked.
            if (activity instanceof AudioShowActivity && ((AudioShowActivity) activity).getRoomId() == roomId) {
                return;
            }
            showCustomDialog(activity, getString(R.string.prompt), message, getString(R.string.negative),
                    getColor(R.color.custom_dialog_negative), getString(R.string.positive),
                    getColor(R.color.custom_dialog_positive), new UserActionListener() {
                        @Override
                        public void userAction(boolean positive) {
                            if (positive) {
                                AudioShowLauncher.enterRoomWithAvatar(activity, roomId, "");
                            }
                        }
                    }, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Whether a dialog from showCustomDialog (such as the room's network notice) is on screen.
     */
    public static boolean isNetworkTipShowing() {
        // This is true for any showCustomDialog dialog still on screen; a dialog that has been
        // collected or closed gives false.
        Dialog dialog = lastCustomDialog == null ? null : lastCustomDialog.get();
        return dialog != null && dialog.isShowing();
    }

    public static boolean isNetworkNoticeSuppressed() {
        return isNetworkTipShowing();
    }

    // ---------------------------------------------------------------- progress dialogs

    /**
     * One progress dialog for the whole app; showing a new one closes the previous.
     */
    public static void showProgressDialog(Context context, String message, boolean cancelable, boolean cancelOnTouchOutside) {
        // A ProgressDialog needs an activity window, so for any other context nothing is shown.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        // The previous progress dialog is closed first, so that only one is ever held.
        dismissProgressDialog(context);
        ProgressDialog dialog = new ProgressDialog(context);
        // Null or empty text falls back to the loading string.
        dialog.setMessage(TextUtils.isEmpty(message) ? context.getString(R.string.progress_loading) : message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
        progressDialog = dialog;
    }

    public static void showProgressDialog(Context context) {
        showProgressDialog(context, null, true, false);
    }

    public static void showProgress(Context context) {
        showProgressDialog(context);
    }

    public static void showLoading(Context context) {
        showProgressDialog(context);
    }

    public static void showLoading(Context context, boolean cancelable, boolean cancelOnTouchOutside) {
        showProgressDialog(context, null, cancelable, cancelOnTouchOutside);
    }

    public static void showLoading(Context context, String message, boolean cancelable, boolean cancelOnTouchOutside) {
        showProgressDialog(context, message, cancelable, cancelOnTouchOutside);
    }

    public static void showLoadingDialog(Context context) {
        showProgressDialog(context);
    }

    /**
     * Closes the progress dialog, whoever opened it; the context may be null.
     */
    public static void dismissProgressDialog(Context context) {
        ProgressDialog dialog = progressDialog;
        // The slot is cleared before dismissing, so a second call finds nothing to close, even if
        // dismiss throws.
        progressDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its window has already gone with its activity
            }
        }
    }

    public static void dismissProgress(Context context) {
        dismissProgressDialog(context);
    }

    public static void dismissLoading(Context context) {
        dismissProgressDialog(context);
    }

    public static void dismissLoading() {
        dismissProgressDialog(null);
    }

    public static void dismissLoadingDialog(Context context) {
        dismissProgressDialog(context);
    }

    /**
     * Runs task on activity's UI thread and returns once it has run, so a loader thread can wait
     * until its page is applied.
     */
    public static void runOnUiThreadAndWait(Activity activity, final Runnable task) {
        // The task counts the latch down in its finally block, so the waiting thread is released
        // even if the task throws; the exception itself surfaces on the UI thread.
        final CountDownLatch done = new CountDownLatch(1);
        // On the UI thread itself, runOnUiThread runs the task at once, so the await below returns
        // at once instead of deadlocking.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            // If interrupted, the flag is restored and the method returns without waiting further;
            // the task may still run afterwards.
            Thread.currentThread().interrupt();
        }
    }

    public static void hideLoading(Context context) {
        dismissProgressDialog(context);
    }

    public static void hideLoadingDialog(Context context) {
        dismissProgressDialog(context);
    }

    public static void hideProgressDialog(Context context) {
        dismissProgressDialog(context);
    }

    // ---------------------------------------------------------------- clicks and input

    /**
     * True when another click came less than half a second ago; every call counts as a click.
     */
    public static synchronized boolean isFastClick() {
        // Example: clicks at 1000 and 1300 ms give true for the second (300 < 500), and a click at
        // 1900 gives false (600); because every call resets the time, a run of quick taps keeps
        // returning true.
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < FAST_CLICK_MILLIS;
        lastClickTime = now;
        return fast;
    }

    public static boolean isFastDoubleClick() {
        return isFastClick();
    }

    /**
     * Counts a click for the fast-click guard without asking it.
     */
    public static synchronized void onClickEvent() {
        lastClickTime = System.currentTimeMillis();
    }

    public static void hideSoftInput(Activity activity) {
        // With no focused view, the decor view's window token is used; it still identifies the
        // window whose keyboard should close.
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    // ---------------------------------------------------------------- screen

    private static DisplayMetrics metrics() {
        // The application's display metrics describe the app's usable area, which can be smaller
        // than the physical screen.
        return appContext().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int getDisplayWidth() {
        return getScreenWidth();
    }

    /**
     * The whole display, system bars included.
     */
    public static int getFullScreenWidth() {
        return realMetrics().widthPixels;
    }

    public static int getFullScreenHeight() {
        return realMetrics().heightPixels;
    }

    private static DisplayMetrics realMetrics() {
        // getRealMetrics fills in the whole display size, system bars included.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) appContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            // Without a window manager, the app-area metrics are used, so the navigation bar
            // height then comes out as 0.
            return metrics();
        }
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    public static int getStatusBarHeight() {
        return StatusBarUtils.getStatusBarHeight();
    }

    public static int getStatusBarHeight(Activity activity) {
        return StatusBarUtils.getStatusBarHeight();
    }

    /**
     * Height of the navigation bar below the app's window, 0 when there is none.
     */
    public static int getNavigationBarHeight() {
        // Example: a full height of 2340 against an app height of 2160 gives 180; a negative
        // difference is clamped to 0.
        return Math.max(0, getFullScreenHeight() - getScreenHeight());
    }

    public static int getNavigationBarHeight(Activity activity) {
        return getNavigationBarHeight();
    }

    /**
     * The room's top bar, status bar included: mode 0 is the compact bar, any other mode the
     * expanded one.
     */
    public static int getTopBarHeight(int mode) {
        // Example, assuming a 72 px status bar and a dp factor of 3: mode 0 gives 72 + 180 = 252,
        // and mode 1 gives 72 + 270 = 342.
        return getStatusBarHeight() + DensityUtils.dp2px(mode == 0 ? TOP_BAR_DP : TOP_BAR_EXPANDED_DP);
    }

    public static int getTopBarHeight() {
        return getTopBarHeight(0);
    }

    /**
     * Top of the PK area: the two half-height video panes start right below the room's top bar.
     */
    public static int getPkTopMargin() {
        return getTopBarHeight();
    }

    public static int getTopOffset() {
        return getPkTopMargin();
    }

    /**
     * Height of the full-width 9:16 live video.
     */
    public static int getVideoHeight() {
        // Multiplies before dividing to limit integer rounding: a width of 1080 gives 1920.
        return getScreenWidth() * 16 / 9;
    }

    /**
     * Turns a rect given in fractions of the screen (0 to 1) into screen pixels, in place.
     */
    public static void toScreenRect(RectF rect) {
        int width = getScreenWidth();
        int height = getScreenHeight();
        // Example: (0.5, 0, 1, 0.5) on a 1080 x 2160 screen becomes (540, 0, 1080, 1080).
        rect.set(rect.left * width, rect.top * height, rect.right * width, rect.bottom * height);
    }

    // ---------------------------------------------------------------- network

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // isAvailable means a connection is possible, not that one is up; isNetworkConnected is
        // the stricter test.
        return info != null && info.isAvailable();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only an active Wi-Fi network counts; a Wi-Fi network that exists but is not the active
        // one gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifi(Context context) {
        return isWifiConnected(context);
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Whether the device has a connection to reach the servers through.
     */
    public static boolean isConnectedToServer() {
        return isNetworkConnected(appContext());
    }

    // ---------------------------------------------------------------- activities and state

    public static boolean isActivityAlive(Activity activity) {
        // isDestroyed catches activities that have finished tearing down, which isFinishing can
        // miss.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isActivityValid(Activity activity) {
        return isActivityAlive(activity);
    }

    public static boolean isActivityOnTop(String className) {
        Activity top = ShowSelfApp.getInstance().getTopActivity();
        // The canonical name is the fully qualified class name; className must not be null.
        return top != null && className.equals(top.getClass().getCanonicalName());
    }

    public static boolean isActivityRunning(String className) {
        // Iterates over a copy so that activities opening or closing during the loop cannot break
        // the iteration.
        for (BaseActivity activity : new ArrayList<>(BaseActivity.activityList)) {
            if (className.equals(activity.getClass().getCanonicalName()) && isActivityAlive(activity)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // No activity service or no process list counts as not in the foreground.
        if (am == null || am.getRunningAppProcesses() == null) {
            return false;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                // Only the exact foreground importance counts; a visible app behind another window
                // gives false.
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean isAppInBackground() {
        return !isAppForeground(appContext());
    }

    /**
     * Busy while the user is broadcasting in a room; no other room may be opened then.
     */
    public static boolean isBusy() {
        for (BaseActivity activity : new ArrayList<>(BaseActivity.activityList)) {
            // Only live room activities with audioMode set count; a room that is merely open does
            // not.
            if (activity instanceof AudioShowActivity && ((AudioShowActivity) activity).audioMode
                    && isActivityAlive(activity)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Invisible entry (the settings' hider switch): rooms are entered without announcing it.
     */
    public static boolean isHiddenEnter() {
        // The stored hider state must be exactly 1; any other value means a normal entry.
        return AppPreferences.getHiderState(appContext()) == 1;
    }

    public static boolean shouldSkipEnterIq() {
        return isHiddenEnter();
    }

    public static boolean isVisitor() {
        return AppPreferenceStore.isVisitorLogin();
    }

    /**
     * One-key login needs the carrier's SDK, which this build does not include.
     */
    public static boolean isOneKeyLoginAvailable() {
        return false;
    }

    public static boolean isOneKeyLoginEnabled() {
        return isOneKeyLoginAvailable();
    }

    /**
     * Logs out: the session-expired broadcast clears the stored login and opens the login list.
     */
    public static void clearLoginState() {
        Intent intent = new Intent("SHOWSELF_SESSION_EXPIRED_ACTION");
        // Limiting the broadcast to the app's own package keeps other apps from receiving it.
        intent.setPackage(getAppPackageName());
        intent.putExtra("skip_to_page", 1);
        appContext().sendBroadcast(intent);
    }

    /**
     * The notification channel for pushed messages (Android 8 and later).
     */
    public static void initNotificationBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                // The channel id "message" must match the one that notifications are posted to;
                // creating it again only updates its name.
                nm.createNotificationChannel(new NotificationChannel("message",
                        activity.getString(R.string.message_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }

    /**
     * Playback goes to the media stream through the speaker.
     */
    public static void initPlaySettings(Context context) {
        // The volume keys then adjust the music stream while this activity is in front.
        if (context instanceof Activity) {
            ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
        AudioManager am = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.setMode(AudioManager.MODE_NORMAL);
        }
    }

    // ---------------------------------------------------------------- storage

    /**
     * The app's storage root: its external files folder, or its internal one when there is no
     * external storage.
     */
    public static String getStorageDir() {
        Context context = appContext();
        // The external files folder is null when shared storage is unavailable, so the internal
        // folder is used.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    public static String getStoragePath() {
        return getStorageDir();
    }

    public static String getStorageRoot() {
        return getStorageDir();
    }

    public static File getExternalStorageDir() {
        return new File(getStorageDir());
    }

    /**
     * Deletes the media caches: downloaded effects, temporary photos and songs.
     */
    public static void clearMediaFiles() {
        // rootDir is joined to "mp3" with no separator, so it must end in one.
        deleteChildren(new File(AppConstants2.cacheDir));
        deleteChildren(new File(getStorageDir(), "temp"));
        deleteChildren(new File(AppConstants2.rootDir + "mp3"));
    }

    private static void deleteChildren(File dir) {
        // listFiles gives null for a missing path or a plain file, and nothing is deleted then.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Children are deleted before their folder because delete fails on a folder that
                // is not empty; the top folder itself is kept.
                deleteChildren(f);
            }
            f.delete();
        }
    }

    /**
     * Extracts the zip next to itself, into a folder named after it without the extension. The
     * zip is kept as the download cache.
     */
    public static void unzip(File zipFile) {
        String path = zipFile.getAbsolutePath();
        int dot = path.lastIndexOf('.');
        // Example: "/x/fx/a.zip" extracts into "/x/fx/a", and a path with no dot extracts into
        // "<path>_files".
        File outDir = new File(dot > 0 ? path.substring(0, dot) : path + "_files");
        outDir.mkdirs();
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile);
            // The trailing separator stops a sibling such as "/x/fx/ab" from passing a prefix test
            // against "/x/fx/a".
            String outPath = outDir.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(outDir, entry.getName());
                // Entries whose resolved path falls outside the output folder, such as "../name",
                // are skipped.
                if (!target.getCanonicalPath().startsWith(outPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Parent folders are created here because a zip need not list folder entries
                    // before their files.
                    target.getParentFile().mkdirs();
                    FileUtils.writeToFile(zip.getInputStream(entry), target);
                }
            }
        } catch (IOException e) {
            // An I/O error stops extraction; files already written stay in place.
            e.printStackTrace();
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    // ---------------------------------------------------------------- photos and bitmaps

    /**
     * Opens the system cropper on the image; the result comes back under request code 111 and is
     * written to &lt;storage&gt;/myPhoto/croptemp.
     */
    public static void cropImage(Activity activity, Uri uri, int aspectX, int aspectY, int outputX, int outputY) {
        File dir = new File(getStorageDir(), "myPhoto");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File output = new File(dir, "croptemp");
        if (output.exists()) {
            // Any earlier result is deleted first, so a cancelled crop cannot leave an old image
            // that looks like a new one.
            output.delete();
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Lets the cropper read the source uri and write the output.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // The result is written to the output file instead of being returned as a bitmap in the
        // result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        activity.startActivityForResult(intent, 111);
    }

    public static void startPhotoZoom(Activity activity, Uri uri, int aspectX, int aspectY, int outputX, int outputY) {
        cropImage(activity, uri, aspectX, aspectY, outputX, outputY);
    }

    /**
     * The picked image's uri as the cropper can read it, or null when there is none.
     */
    public static Uri resolveImageUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            // A file uri is kept only if its file exists; any other scheme is passed on unchecked.
            return uri.getPath() != null && new File(uri.getPath()).exists() ? uri : null;
        }
        return uri;
    }

    public static Uri getImageUri(Uri uri) {
        return resolveImageUri(uri);
    }

    public static int getExifRotationDegrees(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            // Orientations other than plain rotations, such as mirrored ones, give 0.
            default:
                return 0;
        }
    }

    /**
     * A radius of 0 or less crops to a centred circle; otherwise the corners are rounded by it.
     */
    public static Bitmap getRoundedBitmap(Bitmap bitmap, float radius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap source = bitmap;
        if (radius <= 0) {
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            // Example: a 300 x 200 bitmap with radius 0 gives side 200, cut from x 50 and y 0,
            // with a radius of 100, which makes a full circle.
            source = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
            radius = side / 2f;
        }
        // ARGB_8888 keeps an alpha channel, so the area outside the rounded shape stays
        // transparent.
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints the source's pixels into the rounded rect at the same coordinates.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return output;
    }

    public static Bitmap getRoundCornerBitmap(Bitmap bitmap, float radius) {
        return getRoundedBitmap(bitmap, radius);
    }

    public static Bitmap getRoundBitmap(Bitmap bitmap, float radius) {
        return getRoundedBitmap(bitmap, radius);
    }

    public static Bitmap toRoundBitmap(Bitmap bitmap, float radius) {
        return getRoundedBitmap(bitmap, radius);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return ImageUtils.scaleBitmap(bitmap, width, height);
    }

    /**
     * The image at url, read from the cache folder (file named by the url's hash) or downloaded
     * into it first. Null when it cannot be had.
     */
    public static Bitmap loadCachedBitmap(File cacheDir, String url) {
        // The cache file is named by the hash of the url as given, while the download uses
        // formatUrl's form of it.
        File file = new File(cacheDir, HashUtils.hash(url));
        if (!file.exists()) {
            InputStream in = RequestManager.syncDownload(formatUrl(url), 5);
            // A failed download or write gives null without decoding anything.
            if (in == null || !FileUtils.writeToFile(in, file)) {
                return null;
            }
        }
        // decodeFile gives null when the file is not a readable image.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * The live watermark: room number with the push line, and the time it was made.
     */
    public static Bitmap createTimeBitmap(int roomId, int pushType, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        paint.setTextSize(height / 5f);
        // Example: room 1234 with push type 2 gives "1234-2"; a push type of 0 or less gives
        // "1234".
        String line = pushType > 0 ? roomId + "-" + pushType : String.valueOf(roomId);
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        String time = new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date());
        float lineHeight = height / 4f;
        canvas.drawText(line, 0, lineHeight, paint);
        canvas.drawText(day, 0, lineHeight * 2, paint);
        canvas.drawText(time, 0, lineHeight * 3, paint);
        return bitmap;
    }

    // ---------------------------------------------------------------- dates and people

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    /**
     * A key for a message being sent: the send time in milliseconds, unique within the process.
     */
    public static synchronized String createSendTime() {
        long time = System.currentTimeMillis();
        // Example: three calls within the same millisecond 5000 give "5000", "5001" and "5002";
        // keys stay strictly increasing and may run ahead of the clock.
        if (time <= lastSendTime) {
            time = lastSendTime + 1;
        }
        lastSendTime = time;
        return String.valueOf(time);
    }

    public static String getDateString() {
        return now("yyyy-MM-dd HH:mm:ss");
    }

    public static String getCurrentDateTime() {
        return now("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" this year, else "yyyy-MM-dd".
     */
    public static String formatChatTime(Date date) {
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add rolls across the year, so on the first day of a year, yesterday is the last
        // day of the previous year.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        String pattern;
        if (sameDay(then, today)) {
            pattern = "HH:mm";
        } else if (sameDay(then, yesterday)) {
            pattern = "昨天 HH:mm";
        } else if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "yyyy-MM-dd";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        // Year and day of year together identify a calendar day.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Epoch seconds as "yyyy-MM-dd".
     */
    public static String formatTime(long seconds) {
        // Seconds are turned into the milliseconds that Date expects.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(seconds * 1000L));
    }

    public static String formatLevel(int level) {
        return "Lv." + level;
    }

    /**
     * Full years since the birthday; 0 when it is unknown or in the future.
     */
    public static int getAge(Date birthday) {
        if (birthday == null) {
            return 0;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // A birthday later in the year than today has not yet come round: a birthday on the 15th
        // of a month, with today the 14th of that month 24 years later, gives 24 - 1 = 23.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        // A birthday in the future gives a negative count, which is clamped to 0.
        return Math.max(0, age);
    }

    /**
     * A birthday sent as text: epoch seconds or "yyyy-MM-dd".
     */
    public static int getAge(String birthday) {
        return getAge(parseBirthday(birthday));
    }

    private static Date parseBirthday(String birthday) {
        if (TextUtils.isEmpty(birthday)) {
            return null;
        }
        try {
            // Goes through JsonUtils.getDate via a one-key object: numeric text is read as epoch
            // seconds and other text as yyyy-MM-dd, while unreadable text gives null.
            return JsonUtils.getDate(new JSONObject().put("d", birthday.trim()), "d");
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Thirteen entries: the index is the month (0-based) before that month's start day and the
     * next index from it on, so December from the 22nd wraps to 摩羯座 again.
     */
    private static final String[] STAR_SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    /**
     * First day of the sign that starts in each month (January: 水瓶座 from the 20th, ...).
     */
    private static final int[] STAR_SIGN_START_DAY = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    public static String getStarSign(Date birthday) {
        if (birthday == null) {
            return "";
        }
        Calendar c = Calendar.getInstance();
        c.setTime(birthday);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Example: the 25th of March (month 2) is not below the start day 21, so it gives
        // STAR_SIGNS[3], 白羊座; the 10th of March gives STAR_SIGNS[2], 双鱼座.
        return day < STAR_SIGN_START_DAY[month] ? STAR_SIGNS[month] : STAR_SIGNS[month + 1];
    }

    public static String getStarSign(String birthday) {
        return getStarSign(parseBirthday(birthday));
    }

    public static String getStar(Date birthday) {
        return getStarSign(birthday);
    }

    public static String getStar(String birthday) {
        return getStarSign(parseBirthday(birthday));
    }

    public static String getConstellation(Date birthday) {
        return getStarSign(birthday);
    }

    public static String getConstellation(String birthday) {
        return getStarSign(parseBirthday(birthday));
    }

    /**
     * The city out of a location such as "广东省-深圳市", "广东 深圳" or the location page's ids
     * "19-2-0" (province and city from 1, as R.array.profile_cities; city 0: the province); null when
     * it is empty or no such province.
     */
    public static String getCityName(String location) {
        if (TextUtils.isEmpty(location)) {
            return null;
        }
        List<String> parts = new ArrayList<>();
        // Splits on runs of hyphens, whitespace and ASCII or full-width commas; empty pieces are
        // dropped.
        for (String part : location.trim().split("[-\\s,，]+")) {
            if (part.length() > 0) {
                parts.add(part);
            }
        }
        if (parts.isEmpty()) {
            return null;
        }
        // Example "19-2-0": province 19 picks profile_cities[18], split on spaces; city 2 picks
        // its second name, while city 0 or one out of range gives the province's name.
        if (isNumeric(parts.get(0))) {
            String[] provinces = appContext().getResources().getStringArray(R.array.profile_provinces);
            int pid = Integer.parseInt(parts.get(0));
            if (pid < 1 || pid > provinces.length) {
                return null;
            }
            String[] cities = appContext().getResources().getStringArray(R.array.profile_cities)[pid - 1].split(" ");
            int cid = parts.size() > 1 && isNumeric(parts.get(1)) ? Integer.parseInt(parts.get(1)) : 0;
            return cid >= 1 && cid <= cities.length ? cities[cid - 1] : provinces[pid - 1];
        }
        // For names, the second part is the city: "广东省-深圳市" gives "深圳市", and a single part is
        // returned as it is.
        return parts.size() > 1 ? parts.get(1) : parts.get(0);
    }

    /**
     * The address of a point, or "latitude,longitude" when it cannot be looked up. Runs the
     * lookup on the calling thread.
     */
    public static String getAddress(String latitude, String longitude) {
        try {
            double lat = Double.parseDouble(latitude);
            double lng = Double.parseDouble(longitude);
            // Geocoder may query the network and blocks until it answers, so callers should stay
            // off the main thread.
            List<Address> list = new Geocoder(appContext(), Locale.CHINA).getFromLocation(lat, lng, 1);
            if (list != null && !list.isEmpty()) {
                Address address = list.get(0);
                if (address.getMaxAddressLineIndex() >= 0 && !TextUtils.isEmpty(address.getAddressLine(0))) {
                    return address.getAddressLine(0);
                }
            }
        } catch (IOException | NumberFormatException | NullPointerException e) {
            e.printStackTrace();
        }
        // The fallback repeats the input strings unchanged.
        return latitude + "," + longitude;
    }

    /**
     * Pairs of a name and a calling code; their order matters, because the first PINNED_AREAS
     * entries are pinned.
     */
    private static final String[][] AREAS = {
            {"中国", "86"}, {"中国香港", "852"}, {"中国澳门", "853"}, {"中国台湾", "886"},
            {"美国", "1"}, {"加拿大", "1"}, {"英国", "44"}, {"法国", "33"}, {"德国", "49"},
            {"意大利", "39"}, {"西班牙", "34"}, {"荷兰", "31"}, {"俄罗斯", "7"}, {"日本", "81"},
            {"韩国", "82"}, {"新加坡", "65"}, {"马来西亚", "60"}, {"泰国", "66"}, {"越南", "84"},
            {"菲律宾", "63"}, {"印度尼西亚", "62"}, {"印度", "91"}, {"澳大利亚", "61"},
            {"新西兰", "64"}, {"巴西", "55"}, {"阿根廷", "54"}, {"墨西哥", "52"}, {"南非", "27"},
            {"阿联酋", "971"}, {"沙特阿拉伯", "966"}, {"土耳其", "90"}, {"埃及", "20"},
    };

    private static final int PINNED_AREAS = 4;

    /**
     * Countries and regions with their calling codes, for the phone login; the first four are
     * pinned to the top ("@"), the rest sorted by name ("#").
     */
    public static List<AreaInfo> getAreaList() {
        List<AreaInfo> list = new ArrayList<>();
        for (int i = 0; i < AREAS.length; i++) {
            // Codes are stored as ints, and several names share code 1.
            list.add(new AreaInfo(Integer.parseInt(AREAS[i][1]), AREAS[i][0], i < PINNED_AREAS ? "@" : "#"));
        }
        return list;
    }

    public static List<AreaInfo> getCountryList() {
        return getAreaList();
    }

    // ---------------------------------------------------------------- text

    /**
     * Search text without symbols: letters, digits and CJK stay, runs of spaces become one.
     */
    public static String cleanKeyword(String keyword) {
        if (keyword == null) {
            return "";
        }
        // Keeps letters, digits, whitespace and underscores: "  hi!!  there " becomes "hi there".
        return keyword.replaceAll("[^\\p{L}\\p{N}\\s_]", "").replaceAll("\\s+", " ").trim();
    }

    public static boolean isNumeric(String text) {
        // Java's \d matches only ASCII 0-9; an empty string gives false.
        return !TextUtils.isEmpty(text) && text.matches("\\d+");
    }

    /**
     * 6 to 16 letters, digits or common symbols.
     */
    public static boolean isValidPassword(String password) {
        // The range \x21-\x7e is printable ASCII without the space, from 6 to 16 characters.
        return password != null && password.matches("[\\x21-\\x7e]{6,16}");
    }

    /**
     * Shows text with [start, end) in the given colour ("#rrggbb" or "#aarrggbb").
     */
    public static void highlightText(TextView view, String color, String text, int start, int end) {
        SpannableString span = new SpannableString(text);
        // A range out of bounds or empty leaves the text uncoloured instead of throwing.
        if (start >= 0 && end <= text.length() && start < end) {
            span.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(span);
    }

    /**
     * Makes the web links in the view's text open in the app; in mode "1" (chat inside a room)
     * the text stays plain and nothing opens.
     */
    public static void setLinkText(Activity activity, TextView view, String mode) {
        SpannableString text = new SpannableString(view.getText());
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            // Removing the existing links first ensures that only links found below remain, and
            // that mode "1" shows none.
            text.removeSpan(span);
        }
        if ("1".equals(mode)) {
            view.setText(text);
            return;
        }
        // Linkify adds a URLSpan for each web address; each is then replaced over the same range
        // by the app's ClickableUrlSpan.
        Linkify.addLinks(text, Linkify.WEB_URLS);
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new ClickableUrlSpan(activity, span.getURL()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(text);
        // Without LinkMovementMethod, taps would not reach the spans.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // ---------------------------------------------------------------- urls

    /**
     * A usable image url: "//host/..." gets https, a bare path gets the CDN host; a local file's
     * path stays as it is.
     */
    public static String formatUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        url = url.trim();
        if (url.startsWith("//")) {
            return "https:" + url;
        }
        // Only a url with no scheme is prefixed, and only while a CDN host is set and the url is
        // not an existing absolute local file: "img/a.png" becomes cdnHost + "/img/a.png".
        if (!url.contains("://") && !TextUtils.isEmpty(NetConfig.cdnHost) && !(url.startsWith("/") && new File(url).isFile())) {
            return NetConfig.cdnHost + (url.startsWith("/") ? "" : "/") + url;
        }
        return url;
    }

    public static String getImageUrl(String path) {
        return formatUrl(path);
    }

    public static String getUserLevelUrl(String icon) {
        return formatUrl(icon);
    }

    /**
     * Where the density mark "@size" stands in an icon url, -1 when it has none.
     */
    public static int indexOfMark(String url) {
        return url == null ? -1 : url.indexOf(IMAGE_SIZE_MARK);
    }

    /**
     * The icon url for this screen's density: "@size" becomes "@2x" or "@3x".
     */
    public static String toMarkUrl(String url) {
        // A density of 2.5 or more gives "@3x" (for example 2.75), and below it "@2x"; url must
        // not be null, and every mark in it is replaced.
        String density = metrics().density >= 2.5f ? "@3x" : "@2x";
        return formatUrl(url.replace(IMAGE_SIZE_MARK, density));
    }

    /**
     * Where the scheme separator stands in the url, -1 when it has none.
     */
    public static int indexOfScheme(String url) {
        return url == null ? -1 : url.indexOf("://");
    }

    public static String toSchemeUrl(String url) {
        return formatUrl(url);
    }

    /**
     * Percent-decodes a url handed over in encoded form.
     */
    public static String resolveUrl(String url) {
        try {
            // URLDecoder also turns '+' into a space, as in form encoding.
            return URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this exception cannot occur in practice.
            throw new IllegalStateException(e);
        }
    }

    public static String decodeUrl(String url) {
        return resolveUrl(url);
    }

    public static String urlDecode(String url) {
        return resolveUrl(url);
    }

    /**
     * Whether the image url names an animated image (".gif", or a "/gif/" or "_gif" mark on a
     * still file name).
     */
    public static boolean isGifUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase(Locale.ROOT);
        // Lower-cased first, so ".GIF" counts too; "_gif" anywhere in the url counts.
        return lower.endsWith(".gif") || lower.contains("/gif/") || lower.contains("_gif");
    }

    /**
     * The extension of the url's file name with its dot (".png"), "" when it has none.
     */
    public static String getFileSuffix(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot) : "";
    }

    /**
     * Who the user is, for the app's web pages ("activity" / "idCheckData" parameter): uid,
     * session, version, channel and terminal as JSON in url-safe Base64.
     */
    public static String getActivityParam(Context context) {
        UserInfo user = AppPreferences.loadLoginInfo(context.getApplicationContext());
        JSONObject data = new JSONObject();
        try {
            data.put("uid", user.getUserId());
            // A missing session is sent as an empty string, so that the key is always present.
            data.put("sessionid", user.getSessionId() == null ? "" : user.getSessionId());
            data.put("version", getPackageInfo(context).versionName);
            data.put("channel", ApiConfig.getChannel(context));
            data.put("terminal", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // URL_SAFE uses '-' and '_' instead of '+' and '/', and with no padding or line breaks the
        // value fits into a query parameter unescaped.
        return Base64.encodeToString(data.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static String getActivityName(Context context) {
        return getActivityParam(context);
    }

    public static String getChannel(Context context) {
        return getActivityParam(context);
    }

    public static String getIdCheckData(Context context) {
        return getActivityParam(context);
    }

    public static String getUrlParam(Context context) {
        return getActivityParam(context);
    }
}
