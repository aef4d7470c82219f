package com.alsania.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.alsania.ui.HtmlDisplayActivity;

/**
 * A link in chat text: an app link ("showself://...") opens its screen, any other url opens in
 * the web page. The text keeps its own colour and gets no underline.
 */
public class ClickableUrlSpan extends ClickableSpan {
    private final Context context;
    private final String url;

    public ClickableUrlSpan(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        if (Utils.isFastClick()) {
            return;
        }
        Intent intent;
        if (url.startsWith("showself")) {
            intent = DeepLinkUtils.parseIntent(url, context);
        } else {
            intent = new Intent(context, HtmlDisplayActivity.class);
            intent.putExtra("url", url);
        }
        if (intent != null) {
            DeepLinkUtils.startIntent(context, intent);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
