/*
 * Writes info lines under the tag LogUtils only while the static debug flag is true; setDebug
 * changes the flag for the whole process.
 */
package com.evlato.sdk.utils;

import android.util.Log;

/**
 * The SDK's log; silent unless debugging is switched on.
 */
public class LogUtils {
    private static boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void i(String message) {
        if (debug) {
            Log.i("LogUtils", message);
        }
    }
}
