package com.alsania.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class JsonUtils {

    /**
     * Reads an int that the server may send as a number or as numeric text. Missing, null or
     * non-numeric values give 0.
     */
    public static int getInt(JSONObject json, String key) {
        if (json == null || json.isNull(key)) {
            return 0;
        }
        Object value = json.opt(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return (int) Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Reads a date sent as epoch seconds (number or numeric text) or as "yyyy-MM-dd". Missing,
     * empty or unreadable values give null.
     */
    public static Date getDate(JSONObject json, String key) {
        if (json == null || json.isNull(key)) {
            return null;
        }
        Object value = json.opt(key);
        if (value instanceof Number) {
            return new Date(((Number) value).longValue() * 1000L);
        }
        String text = value.toString().trim();
        if (text.length() == 0) {
            return null;
        }
        try {
            return new Date(Long.parseLong(text) * 1000L);
        } catch (NumberFormatException e) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(text);
            } catch (ParseException e2) {
                return null;
            }
        }
    }
}
