/*
 * Answers startPay on the UI thread from the static flag that answerPaid sets; init keeps only
 * appid.
 */
package com.iapppay.sdk.main;

import android.app.Activity;

import com.iapppay.interfaces.callback.IPayResultCallback;

/**
 * Stand-in for iAppPay billing, which can't be had here: no payment is taken. Every order is
 * answered unpaid unless a test has called answerPaid(true); then it is answered paid with the
 * order data handed back as the sign value (signed by the app, not by the platform).
 */
public class IAppPay {
    private static boolean paid = false;
    private static String appId;

    public static void init(Activity activity, int screenType, String appid) {
        appId = appid;
    }

    /**
     * For tests only.
     */
    public static void answerPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static void startPay(Activity activity, final String transdata, final IPayResultCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    callback.onPayResult(0, transdata, "paid");
                } else {
                    callback.onPayResult(4, null, "unpaid (" + appId + ")");
                }
            }
        });
    }
}
