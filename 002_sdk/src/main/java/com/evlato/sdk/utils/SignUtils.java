/*
 * Computes an HMAC-SHA256 over the UTF-8 bytes of data, keyed by the UTF-8 bytes of key, and turns
 * any failure into an unchecked IllegalStateException.
 */
package com.evlato.sdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignUtils {

    /**
     * HMAC-SHA256 of data with key, as Base64 text (with a trailing line break).
     */
    public static String sign(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
        } catch (Exception e) {
            // A null key or data, or an empty key that SecretKeySpec rejects, also ends up here.
            throw new IllegalStateException(e);
        }
    }
}
