/*
 * Builds AES ciphers keyed from the device's Android id and hands out one lazily created encryptor
 * and one decryptor, each shared by all callers. getEncryptor and getDecryptor create their cipher
 * through getCipher on the first call, and getCipher takes its key from getDeviceUniqueKey, so the
 * Context of that first call fixes the key for the rest of the process.
 */
package com.beltatia.platform.services.purchases.utils;

import android.content.Context;
import android.provider.Settings;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import kotlin.text.Charsets;

public final class CryptoHelper {
    public static final CryptoHelper INSTANCE = new CryptoHelper();

    private static Cipher cipherDecrypt;

    private static Cipher cipherEncrypt;

    private CryptoHelper() {
    }

    /**
     * Returns null when the AES transformation is unavailable or init rejects the key, so callers
     * must handle a missing cipher.
     */
    private Cipher getCipher(Context context, boolean encrypt) {
        Cipher cipher = null;
        SecretKeySpec keySpec = null;
        try {
            keySpec = new SecretKeySpec(getDeviceUniqueKey(context), "AES");
            Cipher instance = Cipher.getInstance("AES");
            cipher = instance;
        } catch (NoSuchAlgorithmException unused) {
        } catch (NoSuchPaddingException unused2) {
        }
        if (cipher != null) {
            // 1 = encrypt mode, 2 = decrypt mode
            int i = encrypt ? 1 : 2;
            try {
                cipher.init(i, keySpec);
            } catch (InvalidKeyException e) {
                return null;
            }
        }
        return cipher;
    }

    /**
     * A null result is not cached, so a failed creation is retried on the next call; synchronized
     * keeps two threads from building separate decryptors.
     */
    public static final synchronized Cipher getDecryptor(Context context) {
        if (cipherDecrypt == null) {
            cipherDecrypt = INSTANCE.getCipher(context, false);
        }
        return cipherDecrypt;
    }

    /**
     * Uses the id only when it has more than 14 characters and is not the one excluded value;
     * otherwise the key comes from the fallback below.
     */
    private byte[] getDeviceUniqueKey(Context context) {
        Locale locale;
        String lowerCase;
        byte[] key = null;
        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        if (androidId != null) {
            locale = Locale.ENGLISH;
            lowerCase = androidId.toLowerCase(locale);
        } else {
            lowerCase = null;
        }
        if (lowerCase != null && lowerCase.length() > 14 && !lowerCase.equals("9774d56d682e549c")) {
            key = new byte[16];
            byte[] bytes = lowerCase.getBytes(Charsets.UTF_8);
            // Copies the id bytes and pads the remaining positions with derived values
            for (int i = 0; i < 16; i++) {
                if (i < bytes.length) {
                    key[i] = bytes[i];
                } else {
                    // Reached only for positions at or past the id's byte count. The id has at
                    // least 15 bytes, so at most index 15 lands here and gets 127 / 15 = 8, and
                    // division by zero cannot occur.
                    key[i] = (byte) (127 / i);
                }
            }
        }
        if (key == null) {
            // Fixed fallback key when no usable device id is available
            key = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        }
        return key;
    }

    /**
     * Same caching as getDecryptor, kept in its own field.
     */
    public static final synchronized Cipher getEncryptor(Context context) {
        if (cipherEncrypt == null) {
            cipherEncrypt = INSTANCE.getCipher(context, true);
        }
        return cipherEncrypt;
    }
}
