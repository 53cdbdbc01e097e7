package com.evlato.sdk.request;

import android.content.Context;

import com.evlato.sdk.utils.NetWorkTools;

public class RequestManager {
    private static RequestManager instance;
    private Context appContext;

    private RequestManager(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public static RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    /**
     * Type A request
     */
    public void enqueueTypeA(HttpRequest request, Callback callback) {
        NetWorkTools.getSingleCase(appContext).enqueue(request, callback);
    }

    /**
     * Type B request
     */
    public void enqueueTypeB(HttpRequest request, Callback callback) {
        NetWorkTools.getSingleCase(appContext).enqueue(request, callback);
    }

    /**
     * Type C request
     */
    public void enqueueTypeC(HttpRequest request, Callback callback) {
        NetWorkTools.getSingleCase(appContext).enqueue(request, callback);
    }

    /**
     * Type D request
     */
    public void enqueueTypeD(HttpRequest request, Callback callback) {
        NetWorkTools.getSingleCase(appContext).enqueue(request, callback);
    }

    /**
     * Type E request
     */
    public void enqueueTypeE(HttpRequest request, Callback callback) {
        NetWorkTools.getSingleCase(appContext).enqueue(request, callback);
    }
}
