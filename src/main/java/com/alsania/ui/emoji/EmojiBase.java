package com.alsania.ui.emoji;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Shared emoji pattern: matches any code listed in EmojiCache.urls. The pattern is rebuilt when
 * the list has changed size since it was last built, so it follows the list once it has loaded.
 */
public class EmojiBase {
    protected static Pattern pattern;
    private static int patternSize = -1;

    protected static synchronized void initPattern() {
        int size = EmojiCache.urls.size();
        if (size == patternSize) {
            return;
        }
        patternSize = size;
        if (size == 0) {
            pattern = null;
            return;
        }
        // Longer codes first, so a code that starts with a shorter one is matched whole.
        List<String> codes = new ArrayList<>(EmojiCache.urls.keySet());
        codes.sort((a, b) -> b.length() - a.length());
        StringBuilder regex = new StringBuilder();
        for (String code : codes) {
            if (regex.length() > 0) {
                regex.append('|');
            }
            regex.append(Pattern.quote(code));
        }
        pattern = Pattern.compile(regex.toString());
    }
}
