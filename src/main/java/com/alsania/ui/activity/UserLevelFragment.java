/*
 * Shows one level page as web content. newInstance packs a tab code and a UserLevelInfo into the
 * arguments, and onCreate unpacks them. initViews builds a level URL from the info and loads it
 * into the web view. Tag 0 builds a rich-level URL and any other tag an anchor-level URL.
 * LevelWebViewClient handles navigation inside the page: it catches two app-specific links, hands
 * other non-http schemes to the system as VIEW intents and loads http(s) links in the same view.
 * Downloads are also passed out as VIEW intents.
 */
package com.alsania.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.mifeng.ui.R;
import com.alsania.context.ContextManager;
import com.alsania.data.UserLevelInfo;
import com.alsania.fragment.BaseFragment;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;
import com.alsania.view.webview.BaseWebViewClient;
import com.alsania.view.webview.SJWebView;

public class UserLevelFragment extends BaseFragment {
    private int tag;//0-财富等级fragment 1-明星等级fragment
    private UserLevelInfo levelInfo;
    private String url;
    private Context appContext;
    private BaseActivity hostActivity;
    private SJWebView webView;

    /**
     * Values go into the arguments Bundle rather than fields so the system can recreate the
     * fragment with them. onCreate reads them back under the same keys.
     */
    public static UserLevelFragment newInstance(int tag, UserLevelInfo info){
        UserLevelFragment fragment = new UserLevelFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tag", tag);
        bundle.putSerializable("info",info);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the host is a BaseActivity. Its application context is what the URL helpers
        // below receive.
        hostActivity = (BaseActivity)getActivity();
        appContext = hostActivity.getApplicationContext();
        tag = getArguments().getInt("tag");
        levelInfo = (UserLevelInfo)getArguments().getSerializable("info");
    }

    @Override
    protected View createContentView() {
        return View.inflate(getActivity(), R.layout.fragment_user_level, null);
    }

    @Override
    public void loadData() {

    }

    @Override
    protected void initViews() {
        webView = (SJWebView)findContentView(R.id.level_webview);

        // The rich page gets the level minus one, while the anchor page gets the level unchanged.
        // For example, level 5 gives level=4 here but level=5 below.
        if (tag == 0){
            url = AppPreferences.getWebAddress(appContext)
                    + "/level/rich?level="+(levelInfo.getLevel()-1)+"&score_down="+levelInfo.getScoreDown()+"&score_up="+
                    levelInfo.getScoreUp()+"&short_score="+levelInfo.getShortScore();
        }else {
            // The anchor level comes from the last underscore-separated piece of the image name.
            // For example, "lv_12.png" splits to [lv, 12.png], and cutting the extension leaves
            // 12. A name without '_' keeps the whole name, and a piece shorter than four
            // characters makes substring throw.
            String[] temp = levelInfo.getLevelImage().split("_");
            String itemLevel = temp[temp.length-1];
            // drop the four-character file extension
            itemLevel = itemLevel.substring(0,itemLevel.length()-4);
            url = AppPreferences.getWebAddress(appContext)
                    + "/level/anchor?level="+levelInfo.getLevel()+"&score_down="+levelInfo.getScoreDown()+"&score_up="+
                    levelInfo.getScoreUp()+"&short_score="+levelInfo.getShortScore()+"&startLve="+itemLevel;
        }

        // Both branches above already put '?' in the URL, so this always appends with '&'.
        String activityString = url.contains("?") ? "&activity=" : "?activity=";
        url +=activityString+ Utils.getActivityParam(appContext);

        url +="&version="+com.blankj.utilcode.util.AppUtils.getAppVersionName();
        url = ContextManager.appendContext(url);

        // The client and download listener are set before loadUrl so they already handle the first
        // page's links and downloads.
        WebViewClient webViewClient = new LevelWebViewClient();
        webView.setWebViewClient(webViewClient);

        DownloadListener downloadListener = new LevelDownloadListener();
        webView.setDownloadListener(downloadListener);
        webView.loadUrl(url);

    }

    /**
     * Passes any download to whichever app opens the URL through ACTION_VIEW, instead of
     * downloading inside the web view.
     */
    private class LevelDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    public class LevelWebViewClient extends BaseWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url.equalsIgnoreCase("yujia://webview/exit")) {
                hostActivity.finish();
                return true;
            }

            if (url.contains("showself://clearhistory")) {
                view.clearHistory();
                return true;
            }

            if(!url.startsWith("http:") && (!url.startsWith("https:"))) {
                // If no app handles the scheme, startActivity throws and the exception is
                // swallowed, so the link does nothing.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    startActivity(intent);
                } catch (Exception e) {

                }
                return true;
            }
            view.loadUrl(url);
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
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    }
}
