/*
 * Hosts a web page in a WebView built in code, under a title bar whose back button steps back
 * through web history before closing. The URL from the intent is decoded unless it is plain http
 * or https, and gets a query parameter appended whose name depends on the type extra.
 * HtmlWebViewClient routes every link: custom-scheme commands for going back, locking history and
 * starting a payment, deep links into the app, http pages in place, and anything else to outside
 * apps. With the product_page extra set, task 1008 fetches currency and conversion data for the
 * right-hand button; that data and the page reload after the conversion screen returns or a
 * payment succeeds.
 */
package com.alsania.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.ProductInfo;
import com.alsania.chat.util.BlockedUserChecker;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.utils.DeepLinkUtils;
import com.alsania.utils.Utils;
import com.alsania.utils.helper.PayEvent;
import com.alsania.utils.helper.PayHelper;
import com.alsania.view.webview.BaseWebViewClient;
import com.alsania.view.webview.SJWebView;

import java.net.URLDecoder;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品网页
 */
public class HtmlProductsActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private SJWebView webView;
    private LinearLayout webContainer;
    private Button leftButton;
    private String title;
    private String url;
    /**
     * A value of 1 makes initUrl append idCheckData; any other value appends activity.
     */
    private int type;
    /**
     * productPage turns on the convert button and its data; requesting blocks a second task 1008
     * until refresh runs.
     */
    private boolean productPage, requesting;
    private TextView rightView;
    /**
     * Filled from a successful task 1008 result and passed on to the conversion screen.
     */
    private int money, diamond;
    private JSONArray convertList;

    private PayHelper payHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.htmldisplay);
        EventBus.getDefault().register(this);
        init();
    }

    @Override
    public void init() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        // If decoding throws, including when the title extra is missing, the value read from the
        // intent is kept.
        try {
            title = URLDecoder.decode(title, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        url = intent.getStringExtra("url");

        type = intent.getIntExtra("type", 0);
        productPage = getIntent().getBooleanExtra("product_page", false);

        // Runs before the WebView is built because loadUrl below uses the finished URL.
        initUrl();

        titleView = findViewById(R.id.tv_nav_title);
        webContainer = (LinearLayout) findViewById(R.id.setting_help_html);
        leftButton = findViewById(R.id.btn_nav_left);
        rightView = findViewById(R.id.tv_nav_right);
        payHelper = new PayHelper(this);

        //开启硬件加速
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        webView = new SJWebView(this);
        HtmlWebViewClient webViewClient = new HtmlWebViewClient(this);
        webView.setWebViewClient(webViewClient);
        webView.setDownloadListener(downloadListener);

        // Page script can call startTel and startQQ through the object registered under this name.
        webView.addJavascriptInterface(new JavaScriptBridge(this), "mifeng");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of WebView content is on only when the app is built debuggable.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        webView.setWebChromeClient(chromeClient);
        webView.loadUrl(url);
        //存放WebView的Layout
        webContainer = (LinearLayout) findViewById(R.id.setting_help_html);
        webContainer.addView(webView);
        titleView.setText(title);
        titleView.setSelected(true);
        leftButton.setOnClickListener(this);
        if (productPage) {
            rightView.setVisibility(View.VISIBLE);
            rightView.setText(R.string.convert_money);
            rightView.setOnClickListener(this);
            loadConvertData();
        }
    }

    /**
     * 给URL末尾附加参数
     */
    private void initUrl() {
        // A URL that is not http or https is treated as encoded and decoded; if decoding throws,
        // it becomes empty.
        if (url != null) {
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                try {
                    url = Utils.decodeUrl(url);
                } catch (Exception e) {
                    url = "";
                }
            }
        }
        String param;
        if (type == 1) {
            param = "?idCheckData=";
            if (url.contains("?")) {
                param = "&idCheckData=";
            }
        } else {
            param = "?activity=";
            if (url.contains("?")) {
                param = "&activity=";
            }

        }
        url += param + Utils.getUrlParam(this);
    }

    @Override
    public void refresh(Object... params) {
        Context context = null;
        Utils.dismissProgressDialog(context);
        // Cleared on every result so loadConvertData can send again.
        requesting = false;
        int action = (Integer) params[0];
        int statuscode;

        HashMap<String, Object> result = (HashMap<String, Object>) params[1];
        if (result == null) {
            return;
        }

        switch (action) {
            case 1008:
                String message;
                // For task 1008 the map is expected to hold Integer money and diamond and
                // optionally a JSONArray under convert; without convert, convertList keeps its
                // previous value.
                statuscode = (Integer) result.get(ApiConfig.statusCodeKey);
                message = (String) result.get(ApiConfig.messageKey);
                if (ApiConfig.successCode == statuscode) {
                    money = (Integer) result.get("money");
                    diamond = (Integer) result.get("diamond");
                    Object list = result.get("convert");
                    if (list != null) {
                        convertList = (JSONArray) list;
                    }
                } else {
                    Utils.showMessage(message);
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        try {
            // onPause and onResume are looked up by reflection on the WebView's runtime class; a
            // failure is logged and the activity's own lifecycle call still runs.
            webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * 获取马币兑换相关信息
     */
    private void loadConvertData() {
        // Keeps at most one task 1008 outstanding; refresh clears the flag.
        if (requesting) return;
        requesting = true;
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("type", "IAP");
        params.put("startindex", 0);
        params.put("recordnum", 20);
        params.put("subcategory", "android");
        addTask(new TaskRequest(1008, params), this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回键
            case R.id.btn_nav_left:
                // After the page has sent the clearhistory command, back closes the screen instead
                // of moving through web history.
                if (clearHistoryFlag) {
                    finish();
                } else if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            //兑换按钮
            case R.id.tv_nav_right:
                // Does nothing until conversion data has arrived; reloads set convertList to null
                // first, so the button is inactive while a fresh request is pending.
                if (convertList != null && !TextUtils.isEmpty(convertList.toString())) {
                    Intent intent = new Intent(this, ConvertActivity.class);
                    intent.putExtra("money", money);
                    intent.putExtra("jewel", diamond);
                    intent.putExtra("jsonArray", convertList.toString());
                    // Request code 2 makes onActivityResult refetch the data and reload the page
                    // on return, whatever the result code.
                    startActivityForResult(intent, 2);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2:
                convertList = null;
                loadConvertData();
                webView.loadUrl(url);
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PayEvent payEvent) {
        // Only a successful payment while the WebView still exists triggers the reload.
        if (payEvent.getStatus() == PayEvent.PayStatus.PAY_SUCCESS && webView != null) {
            convertList = null;
            loadConvertData();
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 强制回退页面时
        if (!clearHistoryFlag && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Every exit reports RESULT_OK to the caller, including the back button and the page's
        // goBackPage command.
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached and destroyed, then the reference is nulled so later
        // null-guarded checks skip it.
        webView.removeAllViews();
        webContainer.removeAllViews();
        webView.destroyWebView();
        webView = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();

        // Removes every cookie held by the WebView CookieManager, for all sites, not only this
        // page's.
        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager cm = CookieManager.getInstance();
        cm.removeAllCookie();
    }

    /**
     * js页面跳转事件
     */
    public class HtmlWebViewClient extends BaseWebViewClient {
        private Context context;

        public HtmlWebViewClient(Context context) {
            this.context = context;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // The command checks come before the general scheme check, since their URLs also
                // start with that scheme and would otherwise be taken as deep links.
                if (url.contains("showself://goBackPage")) {
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                } else if (url.contains("showself://clearhistory")) {
                    clearHistoryFlag = true;
                } else if (url.contains("showself://appPay")) {
                    // Drops the first 11 characters and splits the rest on slashes. Example: a
                    // command whose remainder is appPay/ plus a Base64 segment gives params[0]
                    // appPay and params[1] the Base64 payload holding the JSON.
                    String paramStr = url.substring(11);
                    String[] params = paramStr.split("/");
                    if (params.length > 1) {
                        int payType;
                        int count;
                        int actId = 0;
                        String paramStr64 = new String(Base64.decode(params[1], android.util.Base64.DEFAULT));
                        JSONObject json = new JSONObject(paramStr64);
                        payType = json.optInt("type");
                        count = json.optInt("spend");
                        JSONArray array = json.optJSONArray("productIdObj");
                        // The product id comes from the first entry whose type matches the pay
                        // type; with no match or no array, actId stays 0. Example: pay type 2 with
                        // entries of types 1 and 2 picks the second entry's id.
                        if (array != null && array.length() > 0) {
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject item = array.getJSONObject(i);
                                ProductInfo productInfo = ProductInfo.parse(item.toString());
                                if (productInfo.getType() == payType) {
                                    actId = productInfo.getProductId();
                                    break;
                                }
                            }
                        }
                        // Reached only when the URL has at least two segments after the prefix.
                        payHelper.pay(payType, actId, count);
                    }
                } else if (url.startsWith("showself")) {
                    Intent appIntent = null;
                    try {
                        appIntent = DeepLinkUtils.parseIntent(url, HtmlProductsActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (appIntent != null) {
                        DeepLinkUtils.startIntent(HtmlProductsActivity.this, appIntent);
                    }
                } else if (url.startsWith("http") || url.startsWith("https")) {
                    // Other http pages load in this same WebView.
                    view.loadUrl(url);
                } else {
                    //需要跳转到系统浏览器的，使用默认的方式
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            if (needRefresh) {
                needRefresh = false;
                webView.clearHistory();
            }
        }
    }

    private boolean needRefresh;
    /**
     * Set by the clearhistory command and never cleared while this screen is open; while true,
     * back buttons close the screen.
     */
    private boolean clearHistoryFlag;

    /**
     * 添加JS调用原生代码
     */
    public class JavaScriptBridge {
        private Context cxt;

        public JavaScriptBridge(Context context) {
            cxt = context;
        }

        /**
         * Methods marked this way are invoked from page script on a WebView background thread, not
         * the main thread.
         */
        @JavascriptInterface
        public void startTel(String number) {
            // Blank numbers are ignored; with a ready SIM the dialer opens prefilled with the
            // trimmed number, otherwise a toast is shown.
            if (number != null && number.trim().length() > 0) {
                if (isSimReady()) {
                    Intent sendIt = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim()));
                    startActivity(sendIt);
                } else {
                    Utils.showToast(cxt, "SIM卡不可用");
                }
            }
        }

        @JavascriptInterface
        public void startQQ(String number) {
            BlockedUserChecker.getInstance().startQQ(HtmlProductsActivity.this, number);
        }

        private boolean isSimReady() {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // Any failure while reading the SIM state counts as not ready.
                return TelephonyManager.SIM_STATE_READY == telephonyManager.getSimState();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Swaps the WebView for a full-screen view the page requests, such as fullscreen video, and
     * back again when it closes.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        private View customView = null;
        private CustomViewCallback customViewCallback = null;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A request while a custom view is already showing only tells that view to hide and
            // clears the callback; the new view is not shown.
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
                return;
            }
            // The full-screen view takes the WebView's place in the same parent; onHideCustomView
            // puts the WebView back there.
            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeView(webView);
            parent.addView(view);
            customView = view;
            customViewCallback = callback;
        }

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

    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads are handed to any app that can view the URL; if none exists, the exception
            // is logged and nothing else happens.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    };
}
