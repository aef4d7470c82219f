package com.alsania.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.netease.report.ErrorReporter;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.utils.helper.PayEvent;
import com.alsania.view.webview.BaseWebViewClient;
import com.alsania.view.webview.SJWebView;

import org.greenrobot.eventbus.EventBus;

public class YBWebviewRecharge extends Activity {
    private SJWebView webView;
    private String pageUrl;
    private String pageTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yb_webview_recharge);
        // YBDepositPayActivity supplies this URL from the retmsg of its payment result.
        pageUrl = getIntent().getStringExtra("url");
        pageTitle = getIntent().getStringExtra("title");
        TextView navtitle = (TextView) this.findViewById(R.id.tv_nav_title);
        Button back = (Button) this.findViewById(R.id.btn_nav_left);
        navtitle.setText(pageTitle);
        back.setOnClickListener(clickListener);
        webView = (SJWebView) findViewById(R.id.yb_webview_recharge);
        loadPage(pageUrl);
    }

    private void loadPage(String url) {
        // The client is set before the first load, so error and SSL callbacks also cover the first
        // page.
        webView.setWebViewClient(new BaseWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only a URL whose host is the site host ends the page.
                if ("www.alsania.com".equalsIgnoreCase(Uri.parse(url).getHost())) {
                    EventBus.getDefault().post(new PayEvent());
                    finish();
                } else if (url.startsWith("upwrp://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (android.content.ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    view.loadUrl(url);
                }
                // Returning true tells the WebView that this code handled the link, so the view
                // does not load it a second time after the explicit loadUrl.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Reports the failing page, then refuses to continue the load.
                ErrorReporter.report(0, "h5 ssl error", view.getUrl(), "HTML_YBWebviewRecharge");
                // 证书校验失败时不继续加载
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any error reported through this callback shows the dialog, which can close the
                // page.
                showLoadErrorDialog();
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            // The key event is consumed; the confirmation decides whether the page closes.
            showExitConfirm();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_nav_left:
                showExitConfirm();
                break;
            }
        }
    };

    private void showLoadErrorDialog() {
        // Only a positive button is given, since the negative label is null and its color 0; the
        // page closes only when the listener reports negative as true.
        Utils.showCustomDialog(this, null, getString(R.string.yb_load_error_message), null, 0, getString(R.string.positive),
                getResources().getColor(R.color.custom_dialog_positive), new UserActionListener() {
                    @Override
                    public void userAction(boolean negative) {
                        if (negative) {
                            finish();
                        }
                    }
                }, true);
    }

    private void showExitConfirm() {
        // The page closes only when the listener reports negative as false; otherwise the user
        // stays on the payment page.
        Utils.showCustomDialog(this, null, getString(R.string.yb_webview_title), getString(R.string.yb_webview_yes), getResources().getColor(
                R.color.custom_dialog_negative), getString(R.string.yb_webview_no), getResources().getColor(R.color.custom_dialog_positive),
                new UserActionListener() {
                    @Override
                    public void userAction(boolean negative) {
                        if (!negative) {
                            finish();
                        }
                    }
                }, true);
    }
}
