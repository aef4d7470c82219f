package com.alsania.view;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Turns Chinese text into toneless pinyin through ICU's Han-Latin transliterator, for sorting and
 * grouping names by letter. Text without Chinese characters comes back unchanged.
 */
public class PinyinHelper {
    private static PinyinHelper instance;
    private final Transliterator transliterator;

    private PinyinHelper() {
        transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
    }

    public static synchronized PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    /**
     * Lower-case pinyin of the text, syllables separated by spaces, e.g. "中国" gives "zhong guo".
     * Null gives "".
     */
    public String getPinyin(String text) {
        if (text == null) {
            return "";
        }
        String result;
        synchronized (transliterator) {
            result = transliterator.transliterate(text);
        }
        return result.trim().toLowerCase(Locale.ROOT);
    }
}
