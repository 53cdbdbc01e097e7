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
    public void postRequest(HttpRequest request, Callback callback) {
        NetWorkTools.getSingleCase(appContext).enqueue(request, callback);
    }

    /**
     * Type B request
     */
    public void postRegister(HttpRequest request, Callback callback) {
        NetWorkTools.getSingleCase(appContext).enqueue(request, callback);
    }

    /**
     * Type C request
     */
    public void postLogin(HttpRequest request, Callback callback) {
        NetWorkTools.getSingleCase(appContext).enqueue(request, callback);
    }

    /**
     * Type D request
     */
    public void postOpenId(HttpRequest request, Callback callback) {
        NetWorkTools.getSingleCase(appContext).enqueue(request, callback);
    }

    /**
     * Type E request
     */
    public void postLogout(HttpRequest request, Callback callback) {
        NetWorkTools.getSingleCase(appContext).enqueue(request, callback);
    }
}
