/*
 * Gives a 32-character lowercase hex MD5 of a text; hash is the same call.
 */
package com.alsania.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes used as cache file names.
 */
public class HashUtils {

    /**
     * Lower-case hex MD5 of the text's UTF-8 bytes; a null text hashes as "".
     */
    public static String md5(String text) {
        if (text == null) {
            text = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Each byte gives two digits, high half first; the 0xf mask drops sign extension,
                // so byte -1 becomes "ff".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required digest on the Java platform, so this path is not expected.
            throw new IllegalStateException(e);
        }
    }

    public static String hash(String text) {
        return md5(text);
    }
}
