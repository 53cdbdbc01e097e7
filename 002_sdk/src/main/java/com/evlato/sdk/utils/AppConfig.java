/*
 * Static configuration: the app id, the secret and signing values, and the app name as constants,
 * plus a current user id that callers can set.
 */
package com.evlato.sdk.utils;

public class AppConfig {
    /* 应用 ID */
    private static final int APP_ID = 1001;

    /* 应用密钥 */
    private static final String APP_SECRET = "YOUR_SDK_APP_SECRET";

    /* 页面签名密钥与前缀 */
    private static final String SIGN_KEY = "YOUR_SDK_SIGN_KEY";
    private static final String SIGN_PREFIX = "YOUR_SDK_SIGN_PREFIX";

    private static final String APP_NAME = "haimianbaobao";

    /**
     * Written by setCurrentUserId and read nowhere in this class; null until set.
     */
    private static Integer currentUserId;

    public static int getAppId() {
        return APP_ID;
    }

    public static String getAppSecret() {
        return APP_SECRET;
    }

    public static String getSignKey() {
        return SIGN_KEY;
    }

    public static String getSignPrefix() {
        return SIGN_PREFIX;
    }

    public static String getAppName() {
        return APP_NAME;
    }

    public static void setCurrentUserId(Integer userId) {
        currentUserId = userId;
    }
}
