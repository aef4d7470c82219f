/*
 * Fetches the image for every emoji code in the text into the disk cache, one blocking download
 * per match, so the caller waits until all finish; an exception stops the remaining downloads.
 */
package com.alsania.ui.emoji;

import java.util.regex.Matcher;

public class EmojiPreloader extends EmojiBase {

    public static void preloadEmoji(CharSequence text) {
        initPattern();
        if (text == null || text.toString().equals("") || EmojiPreloader.pattern == null) {
            return;
        }
        try {
            Matcher matcher = EmojiPreloader.pattern.matcher(text);
            while (matcher.find()) {
                EmojiCache.download(EmojiCache.urls.get(matcher.group()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
