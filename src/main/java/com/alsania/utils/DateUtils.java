package com.alsania.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date keys for per-day records.
 */
public class DateUtils {
    /** Today's date as yyyy-MM-dd in the device's time zone. */
    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
