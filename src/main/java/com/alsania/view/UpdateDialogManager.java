/*
 * Shows an update prompt as a web page inside a full-screen dialog and turns the page's
 * navigations into close or download actions. showUpdateDialog builds the page URL from server
 * data and loads it in a WebView. It keeps the activity, permission requester, download URL and
 * force flag in the one shared instance. The WebView clients set loadFailed on main-frame, HTTP,
 * certificate or title-detected errors, and onPageFinished dismisses the dialog when the flag is
 * set. A download navigation calls startUpdate. That method asks for storage permission, then
 * starts a background download or, for forced updates, opens UpdateAppActivity.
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
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mifeng.ui.R;
import com.alsania.PermissionHelper;
import com.alsania.service.UpdateService;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ShowselfService;
import com.alsania.ui.activity.UpdateAppActivity;
import com.alsania.utils.Utils;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONObject;

/**
 * 通知升级弹框的单例管理者
 */
public class UpdateDialogManager {
    /**
     * Created lazily by getInstance; the fields below describe the dialog most recently shown.
     */
    private static UpdateDialogManager instance;
    /**
     * A dialog still showing blocks new ones, and the WebView callbacks dismiss whatever dialog
     * this field holds.
     */
    private Dialog dialog;
    private Activity activity;
    /**
     * Makes the dialog non-cancelable and decides in startUpdate between UpdateAppActivity and
     * UpdateService.
     */
    private boolean forceUpdate;
    private PermissionHelper.PermissionRequester permissionHelper;
    private boolean loadFailed;//页面是否加载失败 加载失败时弹窗消失
    private String  downloadUrl;//apk下载地址
    private boolean downloadRequested;
    public static UpdateDialogManager getInstance() {
        if (instance == null) {
            synchronized (UpdateDialogManager.class) {
                if (instance == null) {
                    instance = new UpdateDialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * 构造Dialog
     */
    private Dialog createDialog(Context context, View view) {
        Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Returns without showing when data is null, when a forced update has already been shown (the
     * shared ShowselfService flag), or when this manager's dialog is still on screen.
     */
    public void showUpdateDialog(Activity context, JSONObject data, PermissionHelper.PermissionRequester permissionRequester) {
        if (data == null || ShowselfService.forceUpdateShown)
            return;
        if (dialog != null && dialog.isShowing() ) {//如果已经有一个Dialog展示了 则不再展示
            return;
        }
        permissionHelper = permissionRequester;
        activity = context;
        // optString gives an empty string rather than null for a missing key, so the base64Package
        // parameter is appended even when the server sent none.
        String pageUrl = data.optString("framePicUrl");
        String base64Params = data.optString("base64Package");
        downloadUrl = data.optString("downloadUrl");
        // Picks the separator by whether the URL already has a query. Example: "a?x=1" becomes
        // "a?x=1&base64Package=" plus the encoded value, while "a" becomes "a?base64Package=" plus
        // it.
        if (pageUrl != null && pageUrl.contains("?")) {
            pageUrl += "&base64Package=" + Uri.encode(base64Params);
        } else {
            pageUrl += "?base64Package=" + Uri.encode(base64Params);
        }
        forceUpdate = data.optBoolean("forceUpdate");
        downloadRequested = false;
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_update_notification, null);
        dialog = createDialog(context, root);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.anim_sclae_inout_style);
        WebView webView = (WebView) root.findViewById(R.id.wv_notification);
        webView.getView().setBackgroundColor(Color.TRANSPARENT);
        configureWebView(webView);
        // appendActivityParam adds the activity and terminal parameters, so the loaded URL carries
        // three added query parameters.
        webView.loadUrl(appendActivityParam(pageUrl));
        // Back presses and outside taps cannot close a forced update. The shared flag set here
        // makes every later showUpdateDialog call return early.
        if (forceUpdate) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            ShowselfService.forceUpdateShown = true;
        }
        // Lets the dialog window draw under the status bar on API 21 and later; any exception is
        // only printed, and the dialog is still shown.
        try {           //android 5 后的全屏设置
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = dialogWindow;
                // 透明状态栏
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 设置Dialog宽度、高度和遮罩透明度
        dialogWindow.setDimAmount(0);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        dialog.show();
    }
    /**
     * Returns an empty string for an empty URL. Otherwise it adds the value from
     * Utils.getActivityParam and terminal=2 with the right separator. Example: "a?base64Package=b"
     * becomes "a?base64Package=b&activity=" plus that value plus "&terminal=2".
     */
    private String appendActivityParam(String pageUrl){
        if(TextUtils.isEmpty(pageUrl))
            return "";
        String link = pageUrl;
        if (link.contains("?"))
            link = link + "&activity=";
        else
            link = link + "?activity=";
        link += (Utils.getActivityParam(activity) + "&terminal=2");
        return link;
    }
    /**
     * Clears loadFailed before attaching the clients that set it, so a failure from an earlier
     * page does not close this one. JavaScript and DOM storage are on, text zoom is fixed at 100,
     * and mixed-content mode 0 is set on API 21 and later.
     */
    private void configureWebView(WebView webView) {
        loadFailed = false;
        webView.setWebViewClient(new UpdateWebViewClient(activity));
        webView.setDownloadListener(new ExternalDownloadListener());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true); //支持js
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);        // 支持缩放
        webView.getSettings().setTextZoom(100);//字体缩放倍数,默认100
        webView.getSettings().setBuiltInZoomControls(true);//设置是否显示缩放按钮
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  // android5 的时候https 加载http 的图片
            settings.setMixedContentMode(0);
        }
        webView.setWebChromeClient(chromeClient);
    }

    /**
     * Below API 23, errors are detected from the page title. A title containing 404, 500, 403,
     * Error or either of two listed phrases marks the load as failed.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//通过网页标题判断是否404
                if (s.contains("404") || s.contains("500") || s.contains("403")
                        || s.contains("Error") || s.contains("找不到网页") || s.contains("网页无法打开")
                        ) {
                    loadFailed = true;
                }
            }
        }

        @Override
        public void onProgressChanged(WebView webView, int i) {
            super.onProgressChanged(webView, i);
        }
    };
    /**
     * An inner class, so its callbacks write the manager's loadFailed, dialog and
     * downloadRequested directly.
     */
    public class UpdateWebViewClient extends WebViewClient {
        private Activity activity;

        public UpdateWebViewClient(Activity context) {
            activity = context;
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
            // Only main-frame errors count; a failed image or script leaves the dialog up.
            if (webResourceRequest != null && webResourceRequest.isForMainFrame()) {
                loadFailed = true;
            }
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // 证书无效时不继续加载，按加载失败处理
            loadFailed = true;
            // Cancelling stops the load rather than going on over an invalid certificate, and the
            // flag closes the dialog once the page finishes.
            sslErrorHandler.cancel();
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            // Only 404, 500 and 403 on the main frame mark a failure; other HTTP errors and
            // subresource errors are ignored.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int httpStatusCode = webResourceResponse.getStatusCode();
                if (webResourceRequest.isForMainFrame()
                        && (404 == httpStatusCode || 500 == httpStatusCode || 403 == httpStatusCode)) {
                    loadFailed = true;
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // The page signals its buttons by navigating to two custom-scheme URLs, consumed here
            // instead of loaded: close only dismisses, while download dismisses and then starts
            // the update. Any other URL gets the default handling.
            if (url.equals("showself://closedialog")) {
                dialog.dismiss();
                return true;
            } else if (url.equals("showself://download")) {
                downloadRequested = true;
                dialog.dismiss();
                startUpdate();
                return true;
            }
            return super.shouldOverrideUrlLoading(webView, url);

        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
            // Dismissal waits for the page to finish, so any error flagged while loading closes
            // the dialog at this point.
            if(loadFailed){
                dialog.dismiss();
            }
        }
    }

    /**
     * Any file download the page itself starts goes to an external app through ACTION_VIEW on the
     * stored activity, apart from the UpdateService path.
     */
    private class ExternalDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // 通过外置浏览器下载
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }
    }
    /**
     * Uses the caller's requester if given, otherwise one built on the stored activity, which a
     * BaseActivity hands its permission results to. After
     * storage permission is granted, a normal update downloads through UpdateService and a forced
     * one opens UpdateAppActivity.
     */
    private void startUpdate() {
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper.PermissionRequester(activity);
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).mPermissionHelper = permissionHelper;
            }
        }
        // On denial PermissionDenialNotifier reports the denied permission and no download starts.
        permissionHelper.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {

                // A normal update downloads in the background through UpdateService, given the app
                // name and download URL; the toast tells the user it has begun.
                if (!forceUpdate) {
                    Intent updateIntent = new Intent(activity, UpdateService.class);
                    updateIntent.putExtra("Key_App_Name", activity.getResources().getString(R.string.app_name));
                    updateIntent.putExtra("Key_Down_Url", downloadUrl);
                    activity.startService(updateIntent);
                    Utils.showToastRes(R.string.download_update_package_prompt);
                } else {
                    UpdateAppActivity.start(activity, downloadUrl, false);
                }
            }

            @Override
            public void onDenied(String s) {
                new PermissionHelper.PermissionDenialNotifier(activity).show(s);

            }
        });
    }
}
