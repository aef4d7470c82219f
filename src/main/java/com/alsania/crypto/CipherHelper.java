package com.alsania.crypto;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

/**
 * Opens the encrypted values of the resource tables. The key comes packaged with a release build;
 * this build carries neither the key nor the cipher, so every value stays closed and callers keep
 * their defaults.
 */
public class CipherHelper {

    public static String decrypt(String cipherText, String key) throws GeneralSecurityException {
        if (key == null) {
            throw new InvalidKeyException("no packaged cipher key");
        }
        throw new GeneralSecurityException("the cipher is not part of this build");
    }
}
