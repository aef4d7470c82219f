/*
 * Builds a spannable with each emoji code replaced by a 24dp-high drawable loaded from the cached
 * file for its EmojiCache.urls entry, fetching that file first when it is missing. Null or empty
 * text gives null, and a null pattern leaves the text with no spans.
 */
package com.alsania.ui.emoji;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;

import com.alsania.utils.DensityUtils;
import com.alsania.utils.DrawableSpan;
import com.alsania.utils.drawable.FileDrawable;

import java.io.IOException;
import java.util.regex.Matcher;

public class FileEmojiFormatter extends EmojiBase {

    public static SpannableStringBuilder buildFileSpannable(CharSequence code) {
        initPattern();
        if (code == null || code.toString().equals(""))
            return null;
        SpannableStringBuilder span = new SpannableStringBuilder(code);
        if (pattern != null) {
            try {
                Matcher matcher = pattern.matcher(code);
                while (matcher.find()) {
                    String url = EmojiCache.urls.get(matcher.group());
                    // Blocks while downloading and returns at once when the file is already
                    // cached.
                    EmojiCache.download(url);
                    Drawable d = new FileDrawable(EmojiCache.cachePath(url));
                    int h = DensityUtils.dpToPx(24.0F);
                    int w = d.getIntrinsicWidth() * h / d.getIntrinsicHeight();
                    d.setBounds(0, 0, w, h);
                    span.setSpan(new DrawableSpan(d), matcher.start(), matcher.end(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return span;
    }
}
