/*
 * Encrypts and decrypts text with AES-128 in CBC mode. The key is the first 16 bytes of the
 * SHA-256 of the key text, so equal key text always gives the same key. Each encrypt draws a fresh
 * random IV and returns Base64, without line breaks, of that IV followed by the padded data.
 * decrypt reads that layout back and reports any failure, such as bad padding or input shorter
 * than 16 bytes, as UnsupportedEncodingException.
 */
package com.evlato.sdk.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with a key derived from the given text; cipher text is Base64 of IV followed by data.
 */
public class StringCipher {
    private final SecretKeySpec key;

    public StringCipher(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
            this.key = new SecretKeySpec(digest, 0, 16, "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String encrypt(String text) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            // valueOf turns a null text into the four letters null, and decrypt later returns them
            // as text.
            byte[] data = cipher.doFinal(String.valueOf(text).getBytes("UTF-8"));
            // For 5 bytes of UTF-8 input, PKCS5 padding gives 16 bytes, so out holds 32.
            byte[] out = new byte[16 + data.length];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(data, 0, out, 16, data.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String decrypt(String cipherText) throws UnsupportedEncodingException {
        try {
            byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw e;
        } catch (Exception e) {
            throw new UnsupportedEncodingException(e.getMessage());
        }
    }
}
