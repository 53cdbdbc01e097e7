/*
 * One shared Gson instance with default settings, created eagerly when the class loads.
 */
package com.evlato.sdk.utils;

import com.google.gson.Gson;

public class GsonHelper {
    private static final GsonHelper instance = new GsonHelper();
    private final Gson gson = new Gson();

    public static GsonHelper getInstance() {
        return instance;
    }

    public Gson getGson() {
        return gson;
    }
}
