/*
 * Builds URL parts that match JavaScript's encoding, unlike plain URLEncoder.
 */
package com.galvavik.services.api.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class URLUtils {

    private URLUtils() {
    }

    /**
     * Encodes like JavaScript's encodeURIComponent: UTF-8, space as %20, and A-Z a-z 0-9 - _ . ! ~ * ' ( )
     * left as they are. Null gives "".
     */
    public static String encodeURIComponent(String value) {
        if (value == null) {
            return "";
        }
        try {
            // URLEncoder does form encoding, and the replacements undo it for the listed
            // characters: "a b!(x)" becomes "a+b%21%28x%29" and then "a%20b!(x)".
            return URLEncoder.encode(value, "UTF-8")
                    .replace("+", "%20")
                    .replace("%21", "!")
                    .replace("%27", "'")
                    .replace("%28", "(")
                    .replace("%29", ")")
                    .replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            // Java platforms are required to support UTF-8, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }
}
