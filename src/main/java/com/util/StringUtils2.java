/*
 * True only for null or zero-length strings; whitespace counts as content.
 */
package com.util;

public class StringUtils2 {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
