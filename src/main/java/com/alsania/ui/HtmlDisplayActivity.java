/*
 * Hosts a web page in a web view built in code. The final URL is assembled from intent extras plus
 * identity data, the app version, context parameters and an extra query. HtmlWebViewClient then
 * sends each navigation either back into the view or out to an app action or external intent. A
 * WebChromeClient handles fullscreen video by swapping the web view out of its parent, and answers
 * page file inputs by storing a callback that onActivityResult later fills from a gallery pick or
 * a camera photo. Optional long-press image saving, a share button and bottom-sheet dialogs are
 * switched on by intent flags, and all their clicks reach onClick.
 */
package com.alsania.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.mifeng.ui.R;
import com.alsania.PermissionHelper;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.request.RequestOptions;
import com.alsania.context.ContextManager;
import com.alsania.data.ShareData;
import com.alsania.ui.image.ShareHelper;
import com.alsania.ui.share.callback.ShareListener;
import com.alsania.ui.show.AudioShowLauncher;
import com.alsania.utils.DeepLinkUtils;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.utils.helper.GoldHelper;
import com.alsania.utils.helper.RechargeHelper;
import com.alsania.view.webview.BaseWebViewClient;
import com.alsania.view.webview.SJWebView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class HtmlDisplayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created and added to htmlContainer in init; onDestroy destroys it and sets it to null.
     */
    private SJWebView webView;
    private Button navLeftButton;
    private String title;
    private String url;
    /**
     * The URL after relative resolution but before identity, version, context and otherQuery
     * parameters are appended; buildShareInfo falls back to it and compares against it.
     */
    private String originalUrl;
    /**
     * init replaces this with the intent extra, which may be null, so the append in init checks
     * for null.
     */
    private String otherQuery = "";
    /**
     * Room opened by enterRoom after a startPerform link once camera and microphone are granted; 0
     * when the extra is absent.
     */
    private int roomId;
    /**
     * Holds the avatar picker sheet from showAvatarDialog; onActivityResult and
     * deliverFileChooserResult dismiss it when still showing, which also fires its dismiss
     * listener.
     */
    private Dialog shareDialog;

    private LinearLayout htmlContainer;
    /**
     * A value of 2 appends the identity data under the activity parameter instead of idCheckData.
     */
    private int type;
    /**
     * 是否支持图片下载
     */
    private boolean supportPicDownload;

    private TextView navTitleView;
    private TextView navRightView;
    private boolean showShare;
    /**
     * When true, generic showself deep links are parsed but not started; recharge links still run.
     */
    private boolean pushOrPull;
    /**
     * Content area of the avatar sheet, hidden while the camera option is in progress.
     */
    private LinearLayout avatarDialogLayout;
    private ImageView errorImageView;
    /**
     * Created lazily on the first showself recharge link and reused after that.
     */
    private RechargeHelper rechargeHelper;
    /**
     * Created lazily by whichever permission request runs first and shared, so
     * onRequestPermissionsResult can route every result back to it.
     */
    private PermissionHelper.PermissionRequester permissionChecker;
    /**
     * Set by a clearhistory link; once true, the back key no longer walks web history.
     */
    private boolean historyCleared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.htmldisplay);
        // init looks up the title bar and container views, so it must run after setContentView has
        // inflated them.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the reflective onPause call in onPause, restarting rendering that was paused
        // there.
        webView.resumeWebView();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Runs once from onCreate. It reads every option from the launching intent, builds the final
     * URL, sets up the title bar and creates the web view with its clients before loading.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void init() {

        StatusBarUtils.initStatusBar(this, null);

        // With noTitleBar the page runs immersive and the title bar is hidden; otherwise, where
        // immersive mode is supported, a placeholder view is sized to the status bar height so the
        // title bar sits below it.
        boolean noTitleBar = getIntent().getBooleanExtra("noTitleBar", false);
        if (noTitleBar) {
            StatusBarUtils.setImmersive(this);
            findViewById(R.id.btn_title_relative).setVisibility(View.GONE);
        } else {
            if (StatusBarUtils.isImmersiveSupported()) {
                View view = findViewById(R.id.view_immersive_title_bar);
                view.getLayoutParams().height = StatusBarUtils.getStatusBarHeight();
                StatusBarUtils.setTitleBarBackground(this, view, getResources().getDrawable(R.drawable.navigationbar_bg), true);
            }
        }
        StatusBarUtils.setImmersive(this);


        // The title may arrive URL-encoded and is decoded as UTF-8, so "My+Page%21" becomes "My
        // Page!"; if decoding throws, the raw value is kept.
        title = getIntent().getStringExtra("title");
        try {
            if (!TextUtils.isEmpty(title)) {
                title = URLDecoder.decode(title, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        url = getIntent().getStringExtra("url");
        roomId = getIntent().getIntExtra("roomid", 0);
        supportPicDownload = getIntent().getBooleanExtra("supportPicDownload", false);
        type = getIntent().getIntExtra("type", 0);
        otherQuery = getIntent().getStringExtra("otherQuery");
        // A URL without an http: or https: prefix is treated as relative and resolved by
        // Utils.resolveUrl; if that throws, url becomes empty and the connector below starts with
        // '?'.
        if (url != null && !url.startsWith("http:") && !url.startsWith("https:")) {
            try {
                url = Utils.resolveUrl(url);
            } catch (Exception e) {
                url = "";
            }

        }

        String connector;
        if (type == 2) {
            connector = url.contains("?") ? "&activity=" : "?activity=";
        } else {
            connector = url.contains("?") ? "&idCheckData=" : "?idCheckData=";
        }
        // Captured before any parameters are appended, so sharing uses the bare page address.
        originalUrl = url;
        url += connector + Utils.getIdCheckData(this) + "&version=" + com.blankj.utilcode.util.AppUtils.getAppVersionName();
        url = ContextManager.appendContext(url);
        // otherQuery is appended exactly as given, with no separator added, so it is expected to
        // begin with its own '&'.
        url += otherQuery != null ? otherQuery : "";
        navTitleView = (TextView) findViewById(R.id.tv_nav_title);
        navTitleView.setText(title);
        navTitleView.setSelected(true);
        showShare = getIntent().getBooleanExtra("showShare", false);
        pushOrPull = getIntent().getBooleanExtra("pushOrPull", false);
        navRightView = (TextView) findViewById(R.id.tv_nav_right);
        // The right-hand title view is reused as a 19dp share icon with a 24dp right margin; its
        // click reaches onClick, which opens the share dialog.
        if (showShare) {
            navRightView.setVisibility(View.VISIBLE);
            navRightView.setBackgroundResource(R.drawable.html_share_icon);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) navRightView.getLayoutParams();
            params.width = DensityUtils.dp2px(19.0F);
            params.height = DensityUtils.dp2px(19.0F);
            params.rightMargin = DensityUtils.dp2px(24.0F);
            navRightView.setOnClickListener(this);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        errorImageView = new ImageView(this);
        errorImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        errorImageView.setImageResource(R.drawable.webview_error_view);
        errorImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The client, download listener and chrome client are all attached before loadUrl, so the
        // first load is already routed through them.
        webView = new SJWebView(this);
        HtmlWebViewClient wvc = new HtmlWebViewClient();
        webView.setWebViewClient(wvc);
        ExternalDownloadListener listener = new ExternalDownloadListener();
        webView.setDownloadListener(listener);
        webView.setWebChromeClient(webChromeClient);
        webView.loadUrl(url);
        htmlContainer = (LinearLayout) findViewById(R.id.setting_help_html);
        htmlContainer.addView(webView);
        navLeftButton = (Button) findViewById(R.id.btn_nav_left);
        navLeftButton.setOnClickListener(this);
        //添加长按图片监听（图片下载）
        if (supportPicDownload) {
            // Long press acts only on image hits; returning false for other content leaves the web
            // view's default long-press behaviour in place.
            webView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    final WebView.HitTestResult result = webView.getHitTestResult();
                    if (result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE || result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                        Utils.showConfirmDialog(HtmlDisplayActivity.this, "提示", "保存图片到本地", getString(R.string.dialog_button_cancel), getResources().getColor(R.color.custom_dialog_negative), getString(R.string.dialog_button_confirm), getResources().getColor(R.color.custom_dialog_positive), new UserActionListener() {
                            @Override
                            public void userAction(boolean positive) {
                                if (positive) {
                                    // The image URL comes from the hit result captured at
                                    // long-press time, and the download runs on a new thread
                                    // because downloadImage does blocking network I/O.
                                    final String pickedUrl = result.getExtra();
                                    new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            downloadImage(pickedUrl);
                                        }
                                    }).start();

                                }
                            }
                        }, true);
                        // Returning true consumes the long press so no default context menu
                        // appears over the confirm dialog.
                        return true;
                    }
                    return false;
                }
            });
        }

    }

    /**
     * Meant to run off the UI thread. It fetches the URL, decodes the body as a Bitmap and passes
     * it to saveBitmap, and any exception shows the failure toast on the UI thread. A body that
     * does not decode yields a null bitmap, and then nothing is saved and no toast appears.
     */
    public void downloadImage(final String url) {
        try {
            URL uri = new URL(url);
            URLConnection urlConnection = uri.openConnection();
            // The cast requires an http or https URL; any other scheme throws ClassCastException,
            // which the catch turns into the failure toast.
            HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;
            // getContentLength opens the connection itself and returns -1 when the server sends no
            // length; in that case the stream gets the default buffer size instead of one sized to
            // the body.
            int file_size = httpURLConnection.getContentLength();
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            BufferedInputStream bis = file_size > 0 ? new BufferedInputStream(inputStream, file_size) : new BufferedInputStream(inputStream);
            Bitmap bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            inputStream.close();
            if (bitmap != null) {
                saveBitmap(bitmap, url);
            }
        } catch (Exception e) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(HtmlDisplayActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
        }
    }

    private void saveBitmap(Bitmap bitmap, String imageUrl) {
        File sdcardDir = Environment.getExternalStorageDirectory();
        File saveDir = new File(sdcardDir, "mifeng");
        if (!saveDir.exists()) {
            saveDir.mkdir();
        }
        String[] urlStrArr = imageUrl.split("/");
        String fileName = urlStrArr[urlStrArr.length - 1];
        final File file = new File(saveDir, fileName);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // The finally block closes the stream even if compressing fails, and an IOException
            // from either step reaches the catch, which shows the failure toast.
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
            // The scan is requested only after the stream is closed, so the scanner sees the
            // complete file.
            notifyMediaScanner(file);
        } catch (IOException e) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(HtmlDisplayActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts a media scan for the saved file so it shows up in media listings, then shows the
     * success toast. Both steps are posted to the UI thread because the caller runs on the
     * download thread.
     */
    private void notifyMediaScanner(final File file) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                HtmlDisplayActivity.this.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(file)));
                Toast.makeText(HtmlDisplayActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Hands any download the page starts to another app through ACTION_VIEW on the download URL
     * instead of downloading in-app; when no app can handle it, the exception is only logged.
     */
    private class ExternalDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decides for each navigation whether the web view loads the URL or the app handles it. Every
     * branch returns true, so the framework never loads a URL on its own, and plain http(s) pages
     * are loaded explicitly through view.loadUrl.
     */
    public class HtmlWebViewClient extends BaseWebViewClient {

        /**
         * Tests run top to bottom and the first match wins, so the specific showself links
         * (clearhistory, getgold) must stay ahead of the generic "showself" prefix, and the
         * checkmweb and payment tests must stay ahead of the generic http(s) branch.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.equalsIgnoreCase("yujia://webview/exit")) {
                HtmlDisplayActivity.this.finish();
                return true;
            } else if (url.contains("showself://clearhistory")) {
                // The flag is set along with clearing so that the back key stops walking history,
                // which the page has just emptied.
                historyCleared = true;
                view.clearHistory();
                return true;
            } else if (url.contains("yujia://startPerform")) {
                // Both startPerform schemes ask for camera and microphone first; only after both
                // are granted does enterRoom open roomId and close this page.
                requestLivePermissions();
                return true;
            } else if (url.contains("mifeng://startPerform")) {
                requestLivePermissions();
                return true;
            } else if (url.startsWith("showself://getgold")) {
                GoldHelper.openRecharge(HtmlDisplayActivity.this);
                return true;
            } else if (url.startsWith("showself")) {
                // Any other showself link is turned into an intent by DeepLinkUtils. Recharge
                // links go to the lazily created RechargeHelper with the intent's "action" extra;
                // other links are started only when pushOrPull is false. A null intent or a parse
                // failure leaves the page unchanged.
                try {
                    Intent intent = DeepLinkUtils.parseIntent(url, HtmlDisplayActivity.this);
                    if (intent != null) {
                        if (url.startsWith("showself://recharge/")) {
                            if (rechargeHelper == null)
                                rechargeHelper = new RechargeHelper(HtmlDisplayActivity.this, 0);
                            rechargeHelper.recharge(intent.getStringExtra("action"));
                        } else {
                            if (!pushOrPull)
                                DeepLinkUtils.startIntent(HtmlDisplayActivity.this, intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url.contains("checkmweb")) {
                // URLs containing checkmweb are reloaded with an explicit Referer header;
                // returning true stops the default load, so the page is not also requested without
                // it.
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", "http://www.video.example");
                view.loadUrl(url, extraHeaders);
                return true;
            } else if (url.startsWith("weixin://wap/pay?")) {
                // The wap pay scheme is handed to whatever app handles it; if starting it throws,
                // for example because no such app is installed, a not-installed tip is shown
                // instead.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    Utils.showToast(getApplicationContext(), R.string.no_install_wx_tip);
                }
                return true;
            } else if (isAlipayUrl(url)) {
                // URI_INTENT_SCHEME parses the whole intent from the URL; adding BROWSABLE and
                // clearing the component and selector leaves resolution to intent filters, so the
                // URL cannot name an explicit target.
                try {
                    Intent intent = Intent.parseUri(url,
                            Intent.URI_INTENT_SCHEME);
                    intent.addCategory("android.intent.category.BROWSABLE");
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                // An http(s) URL with the lowercase startapp path inside it goes to an external
                // app only if isAlipayInstalled finds a handler, and is dropped otherwise; every
                // other http(s) URL loads in this view.
                if (url.contains("alipays://platformapi/startapp")) {
                    if (isAlipayInstalled(HtmlDisplayActivity.this)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                    return true;
                } else {
                    view.loadUrl(url);
                    return true;
                }
            } else if (url.contains("alipays://platformapi/startapp")) {
                // The same handling as in the http(s) branch, for non-web URLs carrying the
                // lowercase startapp path.
                if (isAlipayInstalled(HtmlDisplayActivity.this)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
                return true;
            } else {
                // Remaining schemes, such as tel: or mailto:, are offered to other apps; with no
                // handler the exception is only logged and the current page stays.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {// 页面开始加载
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {// 页面加载结束
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * Uri of the last camera or crop photo, set in onActivityResult just before delivery;
     * deliverFileChooserResult returns it when a result has no Intent data.
     */
    private Uri cameraUri;
    /**
     * Chrome client for the single web view. It tracks one fullscreen custom view at a time and
     * starts pickers for page file inputs, storing the page's callback in fileCallback or
     * legacyFileCallback for onActivityResult to answer.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        private View customView = null;
        private CustomViewCallback customViewCallback = null;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {// 全屏处理
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
                return;
            }
            // The web view is detached and the fullscreen view placed in the same parent, so
            // onHideCustomView can reverse the swap through customView's parent.
            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeView(webView);
            parent.addView(view);
            customView = view;
            customViewCallback = callback;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            fileCallback = filePathCallback;
            String[] accepts = fileChooserParams.getAcceptTypes();
            for (int i = 0; i < accepts.length; i++) {
                if (accepts[i].equals("image/*")) {
                    showAvatarDialog();
                } else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    Intent intent2 = Intent.createChooser(intent, "File Chooser");
                    startActivityForResult(intent2, 1);
                }
            }
            return true;
        }

        // These openFileChooser overloads are not part of the public WebChromeClient API; older
        // WebView versions call them by signature, so the parameter lists must stay exactly as
        // written.
        public void openFileChooser(ValueCallback<Uri> uploadFile) {
            legacyFileCallback = uploadFile;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            Intent intent2 = Intent.createChooser(intent, "File Chooser");
            startActivityForResult(intent2, 1);
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
            legacyFileCallback = uploadFile;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // This overload alone opens the chooser for any type; the other two limit it to
            // images.
            intent.setType("*/*");
            Intent intent2 = Intent.createChooser(intent, "File Browser");
            startActivityForResult(intent2, 1);
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            legacyFileCallback = uploadFile;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            Intent intent2 = Intent.createChooser(intent, "File Chooser");
            startActivityForResult(intent2, 1);
        }

        // Reverses onShowCustomView: notifies the callback, removes the fullscreen view and
        // re-adds the web view to the same parent; it does nothing when no custom view is showing.
        @Override
        public void onHideCustomView() {
            if (customView != null) {
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }
                ViewGroup parent = (ViewGroup) customView.getParent();
                parent.removeView(customView);
                parent.addView(webView);
                customView = null;
            }
        }
    };

    /**
     * Pending answer for onShowFileChooser, set to null once answered so a later result cannot
     * reach a stale page request.
     */
    private ValueCallback<Uri[]> fileCallback;
    /**
     * Pending single-Uri answer for the older openFileChooser overloads, cleared after it is
     * answered in onActivityResult.
     */
    private ValueCallback<Uri> legacyFileCallback;

    /**
     * Every result goes to ShareHelper first and is then handled by request code. Code 1 is a
     * chooser or gallery pick, code 15 is a capture from openCamera, and code 111 reads the
     * croptemp photo. At the end, a cancelled result closes the avatar sheet if it is still open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareHelper.dispatchActivityResult(requestCode, resultCode, data);
        //将选中的gallery的图片url传递给原来的网页
        if (requestCode == 1) {
            // With no pending page callback there is nothing to answer, so the pick is dropped.
            if (legacyFileCallback == null && fileCallback == null) {
                return;
            }
            // A cancelled or empty result gives null; when both callback styles are set, the newer
            // array callback takes precedence.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (fileCallback != null) {
                deliverFileChooserResult(requestCode, resultCode, data);
            } else if (legacyFileCallback != null) {
                legacyFileCallback.onReceiveValue(result);
                // Cleared so a later result cannot reach a callback the page has already been
                // given.
                legacyFileCallback = null;
            }
        }
        if (resultCode == RESULT_OK && requestCode == 15) {
            // The file openCamera asked the camera to write is compressed. On Android 7 and later
            // it is wrapped in a FileProvider content Uri, because file Uris cannot be passed to
            // other apps there; older versions use a file Uri.
            File photo = PhotoUtils.compressPhoto(this, Utils.getStorageRoot() + "/myPhoto/temp", -1);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                cameraUri = FileProvider.getUriForFile(this, ShowSelfApp.getInstance().getPackageName() + ".fileprovider", photo);
            } else {
                cameraUri = Uri.fromFile(photo);
            }
            if (fileCallback == null) {
                return;
            }
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (fileCallback != null) {
                // When the camera returns no Intent data, deliverFileChooserResult falls back to
                // the cameraUri set just above.
                deliverFileChooserResult(requestCode, resultCode, data);
            }
        }
        if (resultCode == RESULT_OK && requestCode == 111) {
            try {
                File photo = PhotoUtils.compressPhoto(this, Environment.getExternalStorageDirectory() + "/myPhoto/croptemp", -1);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    cameraUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo);
                } else {
                    cameraUri = Uri.fromFile(photo);
                }
                if (fileCallback == null) {
                    return;
                }
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                if (fileCallback != null) {
                    // Passing null data makes deliverFileChooserResult return cameraUri, the
                    // compressed croptemp file, rather than anything in the result Intent.
                    deliverFileChooserResult(requestCode, resultCode, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Closing the sheet on cancel fires its dismiss listener, which answers any still-pending
        // fileCallback with null so the page's file input is not left waiting.
        if (resultCode == RESULT_CANCELED && shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    /**
     * Builds the Uri array the page's callback expects: null when not RESULT_OK, the clip items
     * for a multi-select, one Uri from the data string, or cameraUri when there is no Intent. When
     * both clip items and a data string are present, the data string result is the one delivered.
     * The callback is cleared before the sheet is dismissed, so the dismiss listener does not
     * answer it a second time.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void deliverFileChooserResult(int requstCode, int resultCode, Intent data) {
        if (fileCallback == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            } else {
                results = new Uri[]{cameraUri};
            }
        }
        fileCallback.onReceiveValue(results);
        fileCallback = null;
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    /**
     * Passes the intent to ShareHelper. An intent aimed at this class that carries extras
     * relaunches them in HtmlX5DisplayActivity. Otherwise a data Uri's "url" query parameter is
     * requested, and when that request finishes the page built in init is reloaded; the response
     * itself is ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ShareHelper.dispatchNewIntent(intent);
        // After onDestroy the web view is null, so a late intent is only forwarded to ShareHelper.
        if (webView == null) {
            return;
        }
        if (intent.getComponent().getClassName().equals(HtmlDisplayActivity.class.getCanonicalName())) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                intent = new Intent(this, HtmlX5DisplayActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                return;
            }
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        String url = uri.getQueryParameter("url");
        RequestOptions options = new RequestOptions(1);
        HttpRequest2 request = new HttpRequest2(url, null, options, this);
        request.execute(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object bean) {
                webView.loadUrl(HtmlDisplayActivity.this.url);
            }
        });
    }

    /**
     * Forwards results to the shared requester so the granted or denied callback of the pending
     * request runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionChecker != null && permissionChecker.handleResult(requestCode, permissions, grantResults)) {
            return;
        }
    }

    @Override
    public void refresh(Object... vals) {
    }


    /**
     * Back walks the web view's history until a clearhistory link sets historyCleared; after that,
     * or when there is no history, default handling applies, which closes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (!historyCleared && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Detaches and destroys the web view before super.onDestroy, then removes all cookies.
     * CookieManager is process-wide, so this clears cookies for every web view in the app, not
     * just this page.
     */
    @Override
    protected void onDestroy() {
        webView.removeAllViews();
        htmlContainer.removeAllViews();
        webView.destroyWebView();
        webView = null;
        super.onDestroy();
        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager.getInstance().removeAllCookie();
    }


    @Override
    protected void onPause() {
        try {
            // 调用这个会将webview的渲染工作暂停, 在activity也pause的时候，这个时候可以避免页面后台播放声音等
            Method m = webView.getClass().getMethod("onPause");
            m.invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Asks for camera and microphone together. On grant, enterRoomIfPermitted re-checks each one;
     * on denial, the notifier explains the rejected permission.
     */
    private void requestLivePermissions() {
        if (permissionChecker == null) {
            permissionChecker = new PermissionHelper.PermissionRequester(this);
        }
        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
        };
        permissionChecker.requestPermissions(permissions, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                enterRoomIfPermitted();
            }

            @Override
            public void onDenied(String rejectedPermission) {
                new PermissionHelper.PermissionDenialNotifier(HtmlDisplayActivity.this).show(rejectedPermission);
            }
        });
    }

    /**
     * Checks the camera before the microphone and prompts about the first one missing; the room is
     * entered only when both are held.
     */
    private void enterRoomIfPermitted() {
        if (!permissionChecker.hasCameraPermission()) {
            Utils.showPrompt(R.string.camera_permission_lack_prompt);
        } else if (!permissionChecker.hasRecordAudioPermission()) {
            Utils.showPrompt(R.string.record_permission_lack_prompt);
        } else {
            enterRoom(roomId);
        }
    }


    /**
     * Finishes after launching the room, so back from the room does not return to this page.
     */
    protected void enterRoom(final int roomId) {
        AudioShowLauncher.enterRoom(this, roomId, null);
        finish();
    }

    /**
     * Resolves a view intent for the startApp payment scheme; a non-null component means some
     * installed app handles it.
     */
    public boolean isAlipayInstalled(Context context) {

        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * Case-sensitive. "platformapi/startApp" anywhere in the URL matches. Above Android 6.0 the
     * two pieces may also appear apart, so "platformapi%2FstartApp" matches there but not on 6.0
     * or lower. A lowercase "startapp" does not match here and falls to later branches.
     */
    public boolean isAlipayUrl(String uri) {
        if (uri.contains("platformapi/startApp")) {
            return true;
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && uri.contains("platformapi") && uri.contains("startApp")) {
            return true;
        }
        return false;
    }

    /**
     * Shows a bottom sheet offering gallery, camera or cancel, all routed to onClick. Its dismiss
     * listener answers any pending fileCallback with null, so closing the sheet by cancel, outside
     * touch or denied permission releases the page's file input.
     */
    private void showAvatarDialog() {
        shareDialog = new Dialog(this, R.style.dialog);
        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                    fileCallback = null;
                }
            }
        });
        View view = LayoutInflater.from(this).inflate(R.layout.card_dialog2, null);
        TextView one = (TextView) view.findViewById(R.id.btn_one);
        TextView two = (TextView) view.findViewById(R.id.btn_two);
        TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);
        avatarDialogLayout = (LinearLayout) view.findViewById(R.id.ll_avatar_dialog);
        avatarDialogLayout.setVisibility(View.VISIBLE);
        shareDialog.setContentView(view);
        shareDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shareDialog.getWindow().setGravity(Gravity.BOTTOM);
        shareDialog.getWindow().setWindowAnimations(R.style.animationStyle);
        shareDialog.setCanceledOnTouchOutside(true);
        one.setOnClickListener(this);
        two.setOnClickListener(this);
        cancel.setOnClickListener(this);
        shareDialog.show();
    }

    /**
     * Single handler for the title buttons, the avatar sheet buttons and the share dialog icons,
     * dispatched by view id; each share icon passes its own platform code to share.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav_left:
                finish();
                break;
            case R.id.btn_one:
                requestPhoneStatePermission();
                break;
            case R.id.btn_two:
                if (avatarDialogLayout != null) {
                    // The sheet's content is hidden rather than the dialog dismissed, so its
                    // dismiss listener does not answer the page with null before the photo
                    // arrives.
                    avatarDialogLayout.setVisibility(View.INVISIBLE);
                }
                requestCameraPermission();
                break;
            case R.id.btn_cancel:
                shareDialog.dismiss();
                break;
            case R.id.tv_nav_right:
                showShareDialog();
                break;
            case R.id.iv_share_wx_space:
                share(22);
                break;
            case R.id.iv_share_wx_friend:
                share(2);
                break;
            case R.id.iv_share_qzone:
                share(11);
                break;
            case R.id.iv_share_qq:
                share(1);
                break;
            case R.id.iv_share_sina:
                share(3);
                break;
            default:
        }
    }

    /**
     * Requests read access to external storage and opens the gallery on grant; on denial only a
     * tip is shown and the sheet stays open for another choice.
     */
    private void requestPhoneStatePermission() {
        if (permissionChecker == null) {
            permissionChecker = new PermissionHelper.PermissionRequester(this);
        }
        permissionChecker.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                openGallery();
            }

            @Override
            public void onDenied(String rejectedPermission) {
                Utils.showTip("缺少读取手机相册权限！");
            }
        });
    }

    /**
     * Needs both camera and storage write access. On denial the sheet is dismissed, and its
     * listener then answers the page's file input with null.
     */
    private void requestCameraPermission() {
        if (permissionChecker == null) {
            permissionChecker = new PermissionHelper.PermissionRequester(this);
        }
        permissionChecker.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                openCamera();
            }

            @Override
            public void onDenied(String rejectedPermission) {
                Utils.showTip("缺少权限！");
                shareDialog.dismiss();
            }
        });
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        Intent intent2 = Intent.createChooser(intent, "File Chooser");
        // Uses request code 1, the same as the chrome client's chooser, so the pick is delivered
        // through that branch of onActivityResult.
        startActivityForResult(intent2, 1);
    }

    private void openCamera() {
        // Any earlier temp photo is deleted first, so the file read under request code 15 is the
        // new capture. The photo Uri is passed as EXTRA_OUTPUT so the camera writes the full image
        // there, using a FileProvider Uri on Android 7 and later.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(Utils.getStorageRoot() + "/myPhoto");
        if (!file.exists()) {
            file.mkdirs();
        }
        File picture = new File(Utils.getStorageRoot() + "/myPhoto/temp");
        if (picture.exists()) {
            picture.delete();
        }
        Uri imageUri;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(this, ShowSelfApp.getInstance().getPackageName() + ".fileprovider", picture);
        } else {
            imageUri = Uri.fromFile(picture);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 15);
    }

    /**
     * 分享
     */
    private void share(int platformCode) {
        // The share content is rebuilt on every tap, so it reflects the page currently shown
        // rather than the one first loaded.
        ShareHelper.startShare(platformCode, 100003, this, buildShareInfo(), new ShareListener(this));
    }

    private ShareData buildShareInfo() {
        ShareData info = new ShareData();
        info.title = title;
        info.content = title;
        String webUrl = webView.getUrl();
        if (webUrl == null) {
            webUrl = originalUrl;
        }
        if (webUrl.indexOf("?") > 0) {
            webUrl = webUrl.substring(0, webUrl.indexOf("?"));
        }
        info.url = webUrl.equals(originalUrl) ? originalUrl : webUrl;
        info.imageUrl = "https://pics.video.example/icons/logo120.png";
        return info;
    }

    /**
     * 弹出分享弹框
     */
    private void showShareDialog() {
        // Builds a new bottom sheet of share icons each time it opens; each icon click reaches
        // onClick's share cases, and touching outside closes it.
        Dialog shareDialog = new Dialog(this, R.style.dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.share_dialog, null);
        ImageView wx_space = (ImageView) view.findViewById(R.id.iv_share_wx_space);
        ImageView wx_friend = (ImageView) view.findViewById(R.id.iv_share_wx_friend);
        ImageView qq_qzone = (ImageView) view.findViewById(R.id.iv_share_qzone);
        ImageView qq_friend = (ImageView) view.findViewById(R.id.iv_share_qq);
        ImageView sina = (ImageView) view.findViewById(R.id.iv_share_sina);
        wx_space.setOnClickListener(this);
        wx_friend.setOnClickListener(this);
        qq_qzone.setOnClickListener(this);
        qq_friend.setOnClickListener(this);
        sina.setOnClickListener(this);
        shareDialog.setContentView(view);
        shareDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shareDialog.getWindow().setGravity(Gravity.BOTTOM);
        shareDialog.getWindow().setWindowAnimations(R.style.animationStyle);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show();
    }

}
