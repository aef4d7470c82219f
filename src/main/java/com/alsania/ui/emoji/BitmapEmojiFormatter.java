/*
 * Turns text into a spannable in which each pattern match is drawn as a bitmap read from the emoji
 * disk cache, found through the staticUrls map and scaled to 24dp high with its aspect ratio kept.
 * Null or empty text gives null, and a null pattern gives the text with no spans.
 */
package com.alsania.ui.emoji;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;

import com.alsania.utils.DensityUtils;
import com.alsania.utils.DrawableSpan;

import java.util.regex.Matcher;

public class BitmapEmojiFormatter extends EmojiBase {

    public static SpannableStringBuilder buildBitmapSpannable(CharSequence code) {
        initPattern();
        if (code == null || code.toString().equals(""))
            return null;
        SpannableStringBuilder span = new SpannableStringBuilder(code);
        if (pattern != null) {
            Matcher matcher = pattern.matcher(code);

            while (matcher.find()) {
                // The bitmap comes only from disk and nothing is downloaded here, so the file must
                // already be cached.
                Bitmap bitmap = EmojiCache.loadBitmap(EmojiCache.staticUrls.get(matcher.group()));
                Drawable d = new BitmapDrawable(bitmap);
                int h = DensityUtils.dpToPx(24.0F);
                int w = d.getIntrinsicWidth() * h / d.getIntrinsicHeight();
                d.setBounds(0, 0, w, h);
                span.setSpan(new DrawableSpan(d), matcher.start(), matcher.end(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return span;
    }
}
