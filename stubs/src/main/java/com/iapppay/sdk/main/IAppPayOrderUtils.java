/*
 * Setters gather fields into one JSON object; getTransdata signs its text with MD5withRSA and
 * returns URL-encoded transdata, sign and signtype, with an empty sign when signing fails.
 * checkPayResult splits a string at & and =, verifies sign over transdata, answering false on any
 * failure or missing part.
 */
package com.iapppay.sdk.main;

import android.util.Base64;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Stand-in for iAppPay's order helper: builds the order data (JSON of the fields set) signed with
 * the app's RSA private key, and checks a result's RSA signature against the platform's public
 * key. A key that is not a Base64 RSA key signs nothing and verifies nothing.
 */
public class IAppPayOrderUtils {
    private final JSONObject order = new JSONObject();

    public void setAppid(String appid) {
        put("appid", appid);
    }

    public void setWaresid(int waresid) {
        put("waresid", waresid);
    }

    public void setCporderid(String cporderid) {
        put("cporderid", cporderid);
    }

    public void setPrice(double price) {
        put("price", price);
    }

    public void setAppuserid(String appuserid) {
        put("appuserid", appuserid);
    }

    private void put(String name, Object value) {
        try {
            order.put(name, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getTransdata(String appPrivateKey) {
        String data = order.toString();
        String sign = "";
        try {
            Signature signature = Signature.getInstance("MD5withRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(appPrivateKey, Base64.DEFAULT))));
            signature.update(data.getBytes("UTF-8"));
            sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            // not an RSA private key: the order goes unsigned
        }
        try {
            return "transdata=" + URLEncoder.encode(data, "UTF-8") + "&sign=" + URLEncoder.encode(sign, "UTF-8") + "&signtype=RSA";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean checkPayResult(String signValue, String platformPublicKey) {
        try {
            String data = null;
            String sign = null;
            for (String part : signValue.split("&")) {
                int eq = part.indexOf('=');
                String value = URLDecoder.decode(part.substring(eq + 1), "UTF-8");
                if (part.startsWith("transdata=")) {
                    data = value;
                } else if (part.startsWith("sign=")) {
                    sign = value;
                }
            }
            Signature signature = Signature.getInstance("MD5withRSA");
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(platformPublicKey, Base64.DEFAULT))));
            signature.update(data.getBytes("UTF-8"));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
