/*
 * Shows web pages in full-window, undimmed dialogs. Both show methods inflate the same poster
 * layout and build the page URL with activity and room parameters. Each installs a WebViewClient
 * that routes app-scheme links. Each also stores its new Dialog and web view in shared fields,
 * which the click handlers, the dismiss listener, hide and release read later. The two methods
 * differ in how the page can be closed and in the extra data the page receives.
 */
package com.alsania.show.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mifeng.ui.R;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DeepLinkUtils;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.view.webview.BaseWebViewClient2;
import com.alsania.view.webview.SJX5WebView;

public class PosterDialogHelper {
    /**
     * Holds the dialog from the most recent show call; listeners from earlier calls dismiss
     * whatever this field holds when they fire.
     */
    private Dialog dialog;
    private SJX5WebView webView;

    public void showRoomPoster(final Activity activity, String url, final String baseData, int poster_width, int poster_height, int roomId) {
        View view = LayoutInflater.from(activity).inflate(
                    R.layout.dialog_room_poster, null);
        // Touching the root view or the close icon dismisses the dialog.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        webView = (SJX5WebView) view.findViewById(R.id.wv_show_poster_show);
        // Width and height arrive in dp and are converted to pixels for the web view's layout
        // params.
        webView.getLayoutParams().width = DensityUtils.dp2px(poster_width);
        webView.getLayoutParams().height = DensityUtils.dp2px(poster_height);
        // If getActivityParam returns A and the room is 5, url "p" becomes
        // "p?activity=A&roomid=5". A url of "p?roomid=3" becomes "p?roomid=3&activity=A", keeping
        // the page's own room id.
        String paramsBaseTail = (url.contains("?") ? "&activity=" : "?activity=") + Utils.getActivityParam(activity);
        if (!(url + paramsBaseTail).contains("roomid=")) {
            paramsBaseTail += "&roomid=" + roomId;
        }
        webView.loadUrl(url + paramsBaseTail);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new BaseWebViewClient2() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // The part after the roomh5 prefix is URL-decoded and gets baseData appended
                    // with ? or & as needed. It is then passed to the activity's showChatMessage
                    // and the dialog closes. The cast requires an AudioShowActivity; a failed cast
                    // is caught below.
                    if (url.startsWith("showself://roomh5/")) {
                        url = Utils.urlDecode(url.replace("showself://roomh5/", ""));
                        if (url.contains("?")) {
                            url += "&baseData=" + baseData;
                        } else {
                            url += "?baseData=" + baseData;
                        }
                        ((AudioShowActivity) activity).showChatMessage(url);
                        dialog.dismiss();
                    } else if (url.startsWith("showself")) {
                        Intent intent = null;
                        try {
                            intent = DeepLinkUtils.parseIntent(url, activity, true); //解析跳转链接
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (intent != null) {
                            activity.startActivity(intent);
                        }
                    } else {
                        view.loadUrl(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true for every URL means the WebView never navigates on its own;
                // ordinary links are loaded explicitly into the same view.
                return true;
            }
        });
        this.dialog = new Dialog(activity, R.style.grey_dialog);
        dialog.setContentView(view);
        // Without a window the dialog is never shown, although the page has already started
        // loading.
        if (dialog.getWindow() == null) {
            return;
        }
        // Zero dim keeps the room visible behind the transparent page.
        dialog.getWindow().setDimAmount(0.0f);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Loading a blank page on dismiss stops the poster's content; it targets the
                // webView field as it stands at that moment.
                PosterDialogHelper.this.webView.loadUrl("about:blank");
            }
        });
        dialog.show();
    }

    public void showPosterDialog(final Activity activity, String url, final String dataJson, int roomId) {
        View view = LayoutInflater.from(activity).inflate(
                R.layout.dialog_room_poster, null);
        // This variant has no close icon and no outside-touch dismissal; the page closes itself
        // through the closedialog link.
        view.findViewById(R.id.iv_close).setVisibility(View.GONE);
        webView = (SJX5WebView) view.findViewById(R.id.wv_show_poster_show);
        String paramsBaseTail = (url.contains("?") ? "&activity=" : "?activity=") + Utils.getActivityParam(activity);
        if (!(url + paramsBaseTail).contains("roomid=")) {
            paramsBaseTail += "&roomid=" + roomId;
        }
        // dataJson is appended as given, after the activity and room parameters.
        paramsBaseTail += "&dataJson=" + dataJson;
        webView.loadUrl(url + paramsBaseTail);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // The comparison ignores case, so any capitalisation of this exact link closes
                    // the dialog.
                    if ("showself://closedialog".equalsIgnoreCase(url)) {
                        dialog.dismiss();
                    } else if (url.startsWith("showself")) {
                        Intent intent = null;
                        try {
                            intent = DeepLinkUtils.parseIntent(url, activity, true); //解析跳转链接
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (intent != null) {
                            activity.startActivity(intent);
                        }
                    } else {
                        view.loadUrl(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        this.dialog = new Dialog(activity, R.style.dialog_transparent);
        dialog.setContentView(view);
        if (dialog.getWindow() == null) {
            return;
        }
        dialog.getWindow().setDimAmount(0.0f);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PosterDialogHelper.this.webView.loadUrl("about:blank");
            }
        });
        dialog.show();
    }

    /**
     * hide only removes the web view's children and dismisses a showing dialog, while release also
     * calls destroyWebView.
     */
    public void hide() {
        if (webView != null) {
            webView.removeAllViews();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void release() {
        if (webView != null) {
            webView.removeAllViews();
            webView.destroyWebView();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
