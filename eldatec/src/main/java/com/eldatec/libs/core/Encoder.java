/*
 * Duplicates Cipher's AES/CBC/PKCS5 string encryption with the same SECRET and key derivation, so
 * text encrypted by either class decrypts with the other. PlayerInfo uses this class to keep its
 * id encrypted in shared preferences. Each method catches exceptions, reports them to
 * ErrorReporter and returns null instead.
 */
package com.eldatec.libs.core;

import android.util.Base64;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import dorsavan.ads.ErrorReporter;

public class Encoder {

    private static final String SECRET = "!FY45fV@8h$/*nZ-";

    /**
     * Input that encrypt did not produce typically fails Base64 decoding or the padding check and
     * then returns null.
     */
    public static String decrypt(final String data) {
        try {
            byte[]    cipherData = getCipher(javax.crypto.Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.DEFAULT));
            return new String(cipherData);
        } catch (Exception e) {
            ErrorReporter.report(e);
            return null;
        }
    }

    public static String encrypt(final String data) {
        try {
            byte[] cipherData = getCipher(javax.crypto.Cipher.ENCRYPT_MODE).doFinal(data.getBytes());
            return Base64.encodeToString(cipherData, Base64.DEFAULT);
        } catch (Exception e) {
            ErrorReporter.report(e);
            return null;
        }
    }

    /**
     * A new Cipher is built on each call, so no cipher state is shared between operations or
     * threads.
     */
    public static javax.crypto.Cipher getCipher(final int mode) {
        try {
            SecretKeySpec secret = new SecretKeySpec(getKey(), "AES");
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, secret, new IvParameterSpec(getKey()));
            return cipher;
        } catch (Exception e) {
            ErrorReporter.report(e);
            return null;
        }
    }

    private static byte[] getKey() {
        // derives the key by shifting each character of SECRET down by twice its index
        StringBuilder sb = new StringBuilder();
        // Same derivation as in Cipher; changing either copy alone breaks decryption of data
        // written by the other.
        for (int i = 0; i < 16; i++) {
            char c = SECRET.charAt(i);
            c -= i * 2;
            sb.append(c);
        }
        return sb.toString().getBytes();
    }
}
