/*
 * Behaves the same as BaseWebViewClient but logs under the SJX5WebView tag, and SJX5WebView
 * installs it by default. After each page finishes, a script delayed by 500 ms hands the inner
 * HTML of the element with id AppIdUrlSign, or an empty string, to local_obj.showSource. That call
 * is what starts the sign check in SJX5WebView's JsBridge.
 */
package com.alsania.view.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.report.ErrorReporter;
import com.alsania.utils.LogUtils;

/**
 * 基础的WebViewClient
 */
public class BaseWebViewClient2 extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(final WebView view, String url) {
        LogUtils.logDebug("SJX5WebView", "onPageFinished    " + url);

        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.loadUrl("javascript:window.local_obj.showSource(document.getElementById('AppIdUrlSign')?document.getElementById('AppIdUrlSign').innerHTML:'');");
            }
        }, 500);
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Reports code 0 with the view's current URL, then cancels, so a page with a failed
        // certificate is never displayed.
        ErrorReporter.report(0, "h5 ssl error", view.getUrl(), "HTML_HtmlDisplayActivity");
        // 证书校验失败时取消加载
        handler.cancel();
    }
}
