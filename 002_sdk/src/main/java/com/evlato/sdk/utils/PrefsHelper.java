/*
 * Static helpers read and write single values in one private preferences file, fetched by name
 * from the given Context on every call. Reads fall back to empty text, false or 0 when a key is
 * missing, so a missing key and one holding that value look the same. Writes use commit, which
 * writes synchronously and blocks until the value is stored.
 */
package com.evlato.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's values, in the private preferences "MyShare" that the host also writes.
 */
public class PrefsHelper {
    private static final String NAME = "MyShare";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    /**
     * put is only another name for putLong, so a value stored through it reads back through
     * getLong.
     */
    public static void put(Context context, String key, long value) {
        putLong(context, key, value);
    }
}
