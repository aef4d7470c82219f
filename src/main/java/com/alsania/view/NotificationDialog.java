/*
 * Shows a web page in a full-width, non-cancelable dialog through one shared instance. showDialog
 * inflates the layout, sizes the close button and web view from the screen, sets up the web
 * clients, loads the URL with query parameters added, then shows the dialog. The fields dialog,
 * activity and pageError are shared with the inner clients. Error callbacks set pageError, a page
 * that finishes with it set closes the dialog, and showself links become intents or events before
 * the dialog closes. Each dismissal destroys the web view, clears the fields if they still refer
 * to that dialog, then runs the caller's callback.
 */
package com.alsania.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.AppUtils;
import com.mifeng.ui.R;
import com.netease.report.ErrorReporter;
import com.alsania.event.NewsClickEvent;
import com.alsania.utils.DeepLinkUtils;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.LogUtils;
import com.alsania.utils.TrackUtils;
import com.alsania.utils.Utils;
import com.alsania.view.webview.BaseWebViewClient;
import com.alsania.view.webview.SJWebView;

import org.greenrobot.eventbus.EventBus;

/**
 * 网页弹窗
 */

public class NotificationDialog {

    /**
     * Created lazily; volatile lets the double-checked locking in getInstance hand a fully built
     * object to every thread.
     */
    private static volatile NotificationDialog instance;
    /**
     * The dialog from the latest showDialog call, or null once that dialog has been dismissed.
     */
    private Dialog dialog;
    /**
     * Set by the error callbacks for the current page and reset by setupWebView on each
     * showDialog; onPageFinished reads it.
     */
    private boolean pageError;
    private Activity activity;
    /**
     * Runs after the dismissal cleanup, whichever way the dialog was closed: close button,
     * showself link or page error.
     */
    public interface DismissCallback {
        void onDismissed();
    }

    public static NotificationDialog getInstance() {
        if (instance == null) {
            synchronized (NotificationDialog.class) {
                if (instance == null) {
                    instance = new NotificationDialog();
                }
            }
        }
        return instance;
    }

    private Dialog createDialog(Context context, View view) {
        Dialog dialog1 = new Dialog(context, R.style.MyLoadDialog);
        dialog1.setContentView(view);
        return dialog1;
    }

    /**
     * 显示弹窗
     * @param url 网页的url
     * @param showClose 是否展示关闭按钮
     * @param callback 消失回调
     */
    public void showDialog(final Activity activity, String url, boolean showClose, Object  params, DismissCallback callback) {
        // Must be set before setupWebView and appendParams, which read this field for the web
        // client's context and the channel value.
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_notification, null);
        dialog = createDialog(activity, view);
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams mLayoutParams = mWindow.getAttributes();
        mWindow.setWindowAnimations(R.style.anim_sclae_inout_style);
        mLayoutParams.width = DensityUtils.getScreenWidth();
        dialog.setCancelable(false);

        SJWebView webView = view.findViewById(R.id.wv_notification);
        ImageView closeButton = view.findViewById(R.id.iv_close);
        closeButton.setVisibility(showClose ? View.VISIBLE : View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        // Margins are fixed fractions of the screen size; e.g. on a screen 1280 pixels high the
        // top margin is (int)(1280 × 0.259375) = 332.
        layoutParams.topMargin = (int) (Utils.getScreenHeight() * 0.259375f);
        layoutParams.rightMargin = (int) (Utils.getScreenWidth() * 0.18333334f);
        closeButton.setLayoutParams(layoutParams);
        //sjWebView背景透明
        webView.setBackgroundColor(Color.TRANSPARENT);
        //设置webView的尺寸
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        layoutParams2.width = DensityUtils.getScreenWidth();
        webView.setLayoutParams(layoutParams2);
        // Must run after dialog is assigned, because the new NotificationWebViewClient stores the
        // current dialog in ownDialog when it is built.
        setupWebView(webView);
        webView.loadUrl(appendParams(url));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                webView.destroyWebView();
                // The fields are cleared only if this dialog is still the current one, so a late
                // dismissal of an older dialog cannot wipe out a newer one shown by a later call.
                if (NotificationDialog.this.dialog == dialog) {
                    NotificationDialog.this.dialog = null;
                    NotificationDialog.this.activity = null;
                }
                if (callback != null) {
                    callback.onDismissed();
                }
            }
        });

        // The listener holds this call's dialog rather than reading the field, so it still closes
        // the right dialog after the field is cleared or replaced.
        final Dialog shownDialog = dialog;
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shownDialog.dismiss();
            }
        });

        dialog.show();
        TrackUtils.track(params);
    }

    /**
     * False when no dialog has been shown yet, or when the last one was dismissed and cleared.
     */
    public boolean isShowing() {
        if (dialog == null) {
            return false;
        }
        return dialog.isShowing();
    }

    /**
     * Adds the activity, terminal and version query parameters, using '?' or '&' depending on
     * whether the URL already has a query; e.g. 'page?a=1' becomes
     * 'page?a=1&activity=<channel>&terminal=2&version=<name>'. Null or empty input returns an
     * empty string.
     */
    private String appendParams(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        url += url.contains("?") ? "&activity=" : "?activity=";
        url += Utils.getChannel(activity) + "&terminal=2&version=" + AppUtils.getAppVersionName();
        return url;
    }

    private void setupWebView(SJWebView webView) {
        // Cleared first so that an error flag left by a previous page cannot dismiss the new one
        // as soon as it finishes.
        pageError = false;
        webView.setWebViewClient(new NotificationWebViewClient(activity));
        webView.setDownloadListener(new DownloadHandler());
        webView.setWebChromeClient(chromeClient);
    }

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Below API 23, errors are detected from the page title. On 23 and above, only
            // onReceivedError and onReceivedHttpError set the flag.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//android 6.0以下通过title定制
                if (title.contains("404") || title.contains("500") || title.contains("403") ||
                        title.contains("Error") || title.contains("找不到网页") || title.contains("网页无法打开")) {
                    //页面加载错误
                    pageError = true;
                }
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    };

    public class NotificationWebViewClient extends BaseWebViewClient {
        private Context context;
        /**
         * This initializer runs during construction and stores whichever dialog is current then;
         * the callbacks dismiss that dialog even if the outer field changes later.
         */
        private final Dialog ownDialog = dialog;
        public NotificationWebViewClient(Activity activity) {
            super();
            this.context = activity;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The error is reported with the page URL, then the load is cancelled instead of going
            // on.
            ErrorReporter.report(0, "h5 ssl error", view.getUrl(), "HTML_NotificationDialog");
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only main-frame failures count; a broken image or script on the page leaves the flag
            // unset.
            if (request != null && request.isForMainFrame()) {
                pageError = true;
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//android 5.0以上才有效
                int statusCode = errorResponse.getStatusCode();
                // Only these three status codes on the main frame count; e.g. a 502, or a 404 on a
                // subresource, does not set the flag.
                if (request.isForMainFrame() && (404 == statusCode || 500 == statusCode || 403 == statusCode)) {
                    //页面加载错误
                    pageError = true;
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.logDebug("shouldOverrideUrlLoading", url);
            // Links that start with showself are handled in the app; they always dismiss the
            // dialog and return true, whether or not they parse.
            if (url.startsWith("showself")) {
                Intent i = null;
                try {
                    // A parse failure is swallowed and leaves i null, so the link only closes the
                    // dialog.
                    i = DeepLinkUtils.parseIntent(url, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (i != null) {
                    String type = i.getStringExtra("type");
                    if ("upgrade".equals(type)) {
                        //网页下载
                        String upgradeUrl = i.getStringExtra("upgradeUrl");
                        if (!TextUtils.isEmpty(upgradeUrl)) {
                            Intent viewIntent = new Intent();
                            viewIntent.setAction("android.intent.action.VIEW");//匹配外部API
                            // The upgrade URL must contain http to be opened outside the app
                            // through a VIEW intent; otherwise nothing is launched.
                            if (upgradeUrl.contains("http")) {
                                viewIntent.setData(Uri.parse(upgradeUrl));
                                DeepLinkUtils.startIntent(context, viewIntent);
                            }
                        }

                    } else if ("closedialog".equals(type)) {
                        //关闭弹框
                    } else if ("pullupposter".equals(type)) {
                        //拉起画像广场
                        String webUrl = i.getStringExtra("webUrl");
                        if (!TextUtils.isEmpty(webUrl)) {
                            EventBus.getDefault().post(new NewsClickEvent(NewsClickEvent.Type.PULL_UP_POSTER, webUrl));
                        }
                    } else if ("pullupgift".equals(type)) {
                        //拉起礼物
                        EventBus.getDefault().post(new NewsClickEvent(NewsClickEvent.Type.PULL_UP_GIFT));
                    } else {
                        //内局页面
                        DeepLinkUtils.startIntent(context, i);
                    }

                }

                ownDialog.dismiss();
                return true;
            } else {
                // Other URLs load in this same web view before the base class decides the return
                // value.
                view.loadUrl(url);
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // An error flagged during the load closes the dialog when the page finishes, instead
            // of leaving the error page on screen.
            if (pageError) {
                ownDialog.dismiss();
            }
        }
    }

    /**
     * Passes any download link to an ACTION_VIEW intent on the current activity instead of
     * downloading inside the web view.
     */
    private class DownloadHandler implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }
    }
}
