/*
 * Singleton that hands HTTP requests to the NetWorkTools queue using the application context.
 * Every post method performs the same enqueue and they differ only in name, so routing, body and
 * result handling all come from the request and callback passed in.
 */
package com.evlato.sdk.request;

import android.content.Context;

import com.evlato.sdk.utils.NetWorkTools;

public class RequestManager {
    private static RequestManager instance;
    private Context appContext;

    private RequestManager(Context context) {
        // Holds the application context, not the caller's, so the singleton doesn't keep an
        // activity alive.
        this.appContext = context.getApplicationContext();
    }

    public static RequestManager getInstance(Context context) {
        // Created on the first call; later calls ignore their context argument and return the same
        // instance.
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    /**
     * App initialization and device activation
     */
    public void postRequest(HttpRequest request, Callback callback) {
        NetWorkTools.getInstance(appContext).enqueue(request, callback);
    }

    /**
     * Guest registration
     */
    public void postRegister(HttpRequest request, Callback callback) {
        NetWorkTools.getInstance(appContext).enqueue(request, callback);
    }

    /**
     * Anonymous guest login
     */
    public void postLogin(HttpRequest request, Callback callback) {
        NetWorkTools.getInstance(appContext).enqueue(request, callback);
    }

    /**
     * OpenId check of a stored token
     */
    public void postOpenId(HttpRequest request, Callback callback) {
        NetWorkTools.getInstance(appContext).enqueue(request, callback);
    }

    /**
     * Logout
     */
    public void postLogout(HttpRequest request, Callback callback) {
        NetWorkTools.getInstance(appContext).enqueue(request, callback);
    }
}
