/*
 * Signs text in one call: it decodes the key, builds an RSA private key, signs the UTF-8 bytes and
 * encodes the result. The key is decoded again on every call.
 */
package com.galvavik.core.api.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

/**
 * SHA1withRSA signature with a Base64 PKCS#8 private key; the result is Base64.
 */
public class SHA1WithRSAUtil {

    public String sign(String content, String privateKey) {
        try {
            // The MIME decoder skips line breaks and other characters outside Base64, so a key
            // wrapped across lines still decodes.
            byte[] keyBytes = Base64.getMimeDecoder().decode(privateKey);
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(key);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // Bad Base64, a bad key or a missing algorithm all surface as one unchecked exception.
            throw new IllegalStateException("sign with SHA1withRSA failed", e);
        }
    }
}
