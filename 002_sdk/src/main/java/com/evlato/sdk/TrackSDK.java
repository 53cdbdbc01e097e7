/*
 * Keeps the application context given to init and turns each reported game call into a signed JSON
 * POST to the event endpoint. track must come after init, because the request manager is obtained
 * with the stored context. Results are only logged, so no caller learns of success or failure.
 */
package com.evlato.sdk;

import android.content.Context;

import com.evlato.sdk.request.Callback;
import com.evlato.sdk.request.HttpRequest;
import com.evlato.sdk.request.RequestManager;
import com.evlato.sdk.utils.AppConfig;
import com.evlato.sdk.utils.Constants;
import com.evlato.sdk.utils.GsonHelper;
import com.evlato.sdk.utils.LogUtils;
import com.evlato.sdk.utils.SignUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the host's context and reports the game's calls to the API host.
 */
public class TrackSDK {
    /**
     * Application context; set by init and null before it.
     */
    private static Context hostContext;

    public static void init(Context context) {
        hostContext = context.getApplicationContext();
    }

    public static Context getHostContext() {
        return hostContext;
    }

    /**
     * Reports one call as a signed request named after it; params are its parameter names and
     * values in turn, kept in their order.
     */
    public static void track(final String name, Object... params) {
        // Reads params two at a time as name and value. With an odd count, the last value has no
        // name and is dropped. Each name must be a String or the cast throws. A repeated name
        // keeps its first position but takes the last value.
        Map<String, Object> values = new LinkedHashMap<>();
        for (int i = 0; i + 1 < params.length; i += 2) {
            values.put((String) params[i], params[i + 1]);
        }
        // Seconds since the epoch. The signature covers the app id followed by this number; for
        // example, id 1001 and time 1700 sign "10011700".
        long timestamp = System.currentTimeMillis() / 1000L;
        Map<String, Object> request = new LinkedHashMap<>();
        request.put("action", "event");
        request.put("name", name);
        request.put("params", values);
        request.put("appId", AppConfig.getAppId());
        request.put("timestamp", timestamp);
        // The param values are not part of the signed string.
        request.put("sign", SignUtils.sign(AppConfig.getAppSecret(), String.valueOf(AppConfig.getAppId()) + timestamp).trim());

        HttpRequest req = new HttpRequest.HttpRequestBuilder("https://api.sdk.example/v2/event")
                .setContentType(Constants.CONTENT_TYPE_JSON)
                .setBody(GsonHelper.getInstance().getGson().toJson(request))
                .build();
        RequestManager.getInstance(hostContext).postRequest(req, new Callback() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("track " + name + " : " + result);
            }

            @Override
            public void onFailure(String message, int code) {
                LogUtils.i("track " + name + " failed : " + code + " " + message);
            }
        });
    }
}
