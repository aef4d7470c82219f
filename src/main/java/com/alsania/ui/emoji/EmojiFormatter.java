/*
 * Detects emoji codes in text, makes sure their images are in the disk cache, and appends colored
 * text with emoji drawn inline. ensureLoaded uses hasMissingEmoji to decide whether to start
 * EmojiDownloader tasks and repeats that check as each finishes; appendColored downloads
 * synchronously and builds drawables from the cached files. Codes are resolved through
 * EmojiCache.urls.
 */
package com.alsania.ui.emoji;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.alsania.utils.DensityUtils;
import com.alsania.utils.DrawableSpan;
import com.alsania.utils.drawable.FileDrawable;

import java.util.regex.Matcher;

public class EmojiFormatter extends EmojiBase {
    public static boolean containsEmoji(CharSequence text) {
        if (text == null || text.toString().equals(""))
            return false;
        initPattern();
        return pattern != null && pattern.matcher(text).find();
    }

    private static boolean hasMissingEmoji(CharSequence text) {
        if (text == null || text.toString().equals(""))
            return false;
        initPattern();
        if (pattern != null && containsEmoji(text)) {
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                String url = EmojiCache.urls.get(matcher.group());
                if (!EmojiCache.isCached(url))
                    return true;
            }
        }
        return false;
    }

    public interface LoadCallback {
        void onLoaded();
    }

    public static void ensureLoaded(final CharSequence text, final LoadCallback callback) {
        // With nothing missing, the callback runs at once on the calling thread.
        if (!hasMissingEmoji(text)) {
            if (callback != null)
                callback.onLoaded();
            return;
        }

        if (text == null || text.toString().equals(""))
            return;
        initPattern();
        if (pattern != null) {
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                String url = EmojiCache.urls.get(matcher.group());
                if (!EmojiCache.isCached(url)) {
                    // Each uncached match, even a repeat of the same code, starts its own
                    // downloader; repeats join the first one's waiting list.
                    new EmojiDownloader(url, new EmojiDownloader.DownloadCallback() {
                        @Override
                        public void onReady() {
                            // Rechecks the whole text, so the callback fires only when every file
                            // exists; a failed download never triggers it, and several downloads
                            // finishing after all files exist can each trigger it.
                            if (!hasMissingEmoji(text) && callback != null)
                                callback.onLoaded();
                        }
                    }).load();
                }
            }
        }
    }

    public static void appendColored(String str, SpannableStringBuilder builder, String colorStr, int textSize) {
        try {
            if (TextUtils.isEmpty(str)) {
                return;
            }
            // An unparsable color throws, the catch absorbs it, and nothing is appended.
            int color = Color.parseColor(colorStr);
            SpannableStringBuilder span = new SpannableStringBuilder(str);
            // When pattern is null, str is appended with no spans.
            if (pattern != null) {
                Matcher matcher = pattern.matcher(str);
                int i = 0;
                while (matcher.find()) {
                    // Colors and sizes, in dip, the plain run between the previous emoji end i and
                    // this match. Example: for "hi" plus a 5-char code plus "yo", runs [0,2) and
                    // [7,9) get color and size and [2,7) gets the drawable.
                    if (matcher.start() > i) {
                        span.setSpan(new ForegroundColorSpan(color), i, matcher.start(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                        span.setSpan(new AbsoluteSizeSpan(textSize, true), i, matcher.start(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    String url = EmojiCache.urls.get(matcher.group());
                    EmojiCache.download(url);
                    Drawable d = new FileDrawable(EmojiCache.cachePath(url));
                    int h = DensityUtils.dpToPx(24.0F);
                    // Width keeps the aspect ratio with integer division: a 64x48 image at a 72px
                    // height gives 64*72/48 = 96px.
                    int w = d.getIntrinsicWidth() * h / d.getIntrinsicHeight();
                    d.setBounds(0, 0, w, h);
                    span.setSpan(new DrawableSpan(d), matcher.start(), matcher.end(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

                    i = matcher.end();
                }
                if (i < str.length()) {
                    span.setSpan(new ForegroundColorSpan(color), i, str.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new AbsoluteSizeSpan(textSize, true), i, str.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            builder.append(span);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
