package com.alsania.utils;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.alsania.ui.emoji.BitmapEmojiFormatter;

/**
 * Cleans user text (signatures, intros) for display: HTML entities and tags sent by the server
 * become plain text; parse also draws the cached emoji images.
 */
public class TextFilter {
    private static TextFilter instance;

    public static synchronized TextFilter getInstance() {
        if (instance == null) {
            instance = new TextFilter();
        }
        return instance;
    }

    /**
     * "&amp;lt;b&amp;gt;" and "&lt;b&gt;x&lt;/b&gt;" both come back as visible plain text.
     */
    public String filter(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return Html.fromHtml(text).toString().trim();
    }

    public CharSequence parse(String text) {
        String plain = filter(text);
        if (plain.length() == 0) {
            return plain;
        }
        SpannableStringBuilder span = BitmapEmojiFormatter.buildBitmapSpannable(plain);
        return span != null ? span : plain;
    }
}
