/*
 * Hashes the UTF-8 bytes of the joined string and renders the 16-byte digest as 32 hex characters.
 */
package com.galvavik.core.api.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 signature: lower-case hex MD5 of the text followed by the app secret.
 */
public class MD5SecurityUtil {

    public String sign(String content, String secret) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // A null secret adds nothing, so only the content is hashed.
            byte[] digest = md5.digest((content + (secret == null ? "" : secret)).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff lifts the signed byte into 0 to 255, so each byte gives two digits:
                // byte -1 becomes ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
