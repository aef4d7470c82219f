/*
 * A RelativeLayout wrapping an X5WebView, an error image and a progress view, which reveals a
 * loaded page only after its AppIdUrlSign passes a server check when the page's URL matches the H5
 * regex. configureWebView installs BaseWebViewClient2, whose page-finished script calls
 * JsBridge.showSource with the sign text. The bridge then either requests v2/code/check/result or
 * shows the page directly. handleSignResult sets both the web view and the error view explicitly,
 * so a later check can undo an earlier result.
 */
package com.alsania.view.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mifeng.ui.R;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.request.RequestOptions;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiUrlProvider;
import com.alsania.resource.ResourceManager;
import com.alsania.utils.LogUtils;
import com.alsania.utils.Utils;
import com.alsania.view.X5WebView;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 基于X5WebView，符合H5地址规则的页面需通过AppIdUrlSign校验后才显示的webview
 */
public class SJX5WebView extends RelativeLayout {
    /**
     * Inflated from layout_sj_x5_webview and configured once in initView.
     */
    private X5WebView webView;
    private ImageView errorView;
    /**
     * Typed as a plain View because only its visibility is ever changed.
     */
    private View progressBar;
    /**
     * Last URL passed to loadUrl; it both suppresses repeat loads and feeds the H5 match in
     * JsBridge.
     */
    private String url;

    public SJX5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public SJX5WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public SJX5WebView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Each constructor sets context first, because the inflater is obtained from it here.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_sj_x5_webview, this, true);

        webView = findViewById(R.id.sj_webview);
        errorView = findViewById(R.id.sj_error_view);
        progressBar = findViewById(R.id.js_webview_progress_bar);

        configureWebView();
    }

    /**
     * Private and called once from initView, so the bridge and default client are set exactly once
     * per instance.
     */
    private void configureWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        // The page-finished script in BaseWebViewClient2 calls this bridge under the name
        // local_obj.
        webView.addJavascriptInterface(new JsBridge(), "local_obj");
        webView.getSettings().setSupportMultipleWindows(false);

        webView.getSettings().setTextZoom(100);

        // Any client later passed to setWebViewClient replaces this one, and the sign check then
        // starts only if that client also calls local_obj.showSource.
        webView.setWebViewClient(new BaseWebViewClient2());
    }

    public void setWebViewClient(WebViewClient webViewClient) {
        if (webView != null) {
            webView.setWebViewClient(webViewClient);
        }
    }

    public void setDownloadListener(DownloadListener listener) {
        if (webView != null) {
            webView.setDownloadListener(listener);
        }
    }

    public boolean canGoBack() {
        if (webView != null && webView.getVisibility() == View.VISIBLE) {
            return webView.canGoBack();
        } else {
            return false;
        }
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    @Override
    public void removeAllViews() {
        if (webView != null) {
            webView.removeAllViews();
        }
        super.removeAllViews();
    }

    public void destroyWebView() {
        if (webView != null) {
            webView.destroy();
        }
    }

    public String getUrl() {
        if (webView != null) {
            return webView.getUrl();
        } else {
            return "";
        }
    }

    /**
     * The URL must be non-null because equals is called on it. Passing the same string again does
     * nothing, so the current page is not reloaded this way.
     */
    public void loadUrl(String url) {
        if (!url.equals(this.url)) {
            this.url = url;
            webView.loadUrl(url);
        }
    }

    public void setWebChromeClient(WebChromeClient webChromeClient) {
        webView.setWebChromeClient(webChromeClient);
    }

    public WebView.HitTestResult getHitTestResult() {
        return webView.getHitTestResult();
    }

    public void resumeWebView() {
        webView.onResume();
    }

    @Override
    public void setBackgroundColor(int color) {
        webView.setBackgroundColor(color);
    }

    /**
     * Posted to the UI thread; reached only when neither URL matches the H5 pattern.
     */
    private void showWebView() {
        post(new Runnable() {
            @Override
            public void run() {
                webView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The sign goes out as a parameter together with the activity name, and the reply is cast to
     * String for handleSignResult.
     */
    private void requestSignCheck(String appIdUrlSign) {
        LogUtils.logDebug("SJX5WebView", "appIdUrlSign is " + appIdUrlSign);
        RequestParams requestParams = new RequestParams();
        HashMap<Object, Object> tempPostData = new HashMap<Object, Object>();
        tempPostData.put("activity", Utils.getActivityName(getContext()));
        tempPostData.put("code", appIdUrlSign);
        String url = ApiUrlProvider.getInstance().buildUrl("v2/code/check/result", tempPostData);
        RequestOptions requestOptions = new RequestOptions(3);

        HttpRequest2 request = new HttpRequest2(url, requestParams, requestOptions, getContext());
        request.execute(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object response) {
                handleSignResult((String) response);
            }
        });
    }

    /**
     * Success needs status.statuscode equal to 0 and data.success true, and a missing statuscode
     * reads as 0. For example, {"status":{"statuscode":0}} with no data throws inside the try and
     * ends with the error view shown.
     */
    private void handleSignResult(String response) {
        boolean success = false;
        try {
            JSONObject responseJson = new JSONObject(response);
            // 验证是否请求成功
            JSONObject statusJson = responseJson.optJSONObject("status");
            if (statusJson != null && statusJson.optInt("statuscode") == 0) {
                success = responseJson.optJSONObject("data").optBoolean("success");
            }

            LogUtils.logDebug("SJX5WebView", "url is " + url);
            LogUtils.logDebug("SJX5WebView", "result is " + success);
            LogUtils.logDebug("SJX5WebView", "mWebView is " + webView.hashCode());
            LogUtils.logDebug("SJX5WebView", "mErrorView is " + errorView.hashCode());
            // Each branch hides the other view, so switching from a failed result to a passed one
            // leaves no stale error image.
            if (success) {
                webView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
            } else {
                errorView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            errorView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
        LogUtils.logDebug("SJWebView", response + success);
    }

    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {
        if (webView != null) {
            webView.addJavascriptInterface(object, name);
        }
    }

    /**
     * 判断url是否匹配H5地址规则
     */
    private boolean isH5Url(String url) {
        String h5UrlPattern = ResourceManager.getH5UrlPattern();
        if (!TextUtils.isEmpty(h5UrlPattern) && url != null) {
            return Pattern.matches(h5UrlPattern, url);
        } else {
            return false;
        }
    }

    /**
     * Set by every constructor before initView, which uses it for inflation.
     */
    private Context context;

    /**
     * Bridge methods run on a JavaScript thread, so the URL test and the request are posted to the
     * UI thread. A match on either the stored or the current URL starts the check, even when the
     * sign is an empty string.
     */
    final class JsBridge {
        @JavascriptInterface
        public void showSource(final String appIdUrlSign) {
            post(new Runnable() {
                @Override
                public void run() {
                    String currentUrl = webView.getUrl();
                    if (isH5Url(url) || isH5Url(currentUrl)) {
                        requestSignCheck(appIdUrlSign);
                    } else {
                        showWebView();
                    }
                }
            });
        }
    }
}
