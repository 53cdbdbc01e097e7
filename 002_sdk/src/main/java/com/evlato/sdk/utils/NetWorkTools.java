/*
 * Runs HTTP POSTs one at a time on a single background thread and hands each outcome to the
 * callback on the main looper. enqueue resolves the URL, writes the body as UTF-8 and reads the
 * success or error stream. It calls onSuccess only for a 2xx status and onFailure otherwise. The
 * singleton keeps the application context of its first caller and one shared queue, so requests
 * are sent in the order they are submitted.
 */
package com.evlato.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.evlato.sdk.request.Callback;
import com.evlato.sdk.request.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests off the main thread and answers on the main looper. The system property
 * "sdk.api.host" (for example http://127.0.0.1:8080), when set, replaces the scheme, host and port
 * of every request URL.
 */
public class NetWorkTools {
    /**
     * Created by the first getInstance call; later calls ignore their context argument.
     */
    private static NetWorkTools instance;
    private final Context context;
    /**
     * With a single thread, one slow request, held up to the 10-second timeouts, delays every
     * request queued behind it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private NetWorkTools(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NetWorkTools getInstance(Context context) {
        if (instance == null) {
            instance = new NetWorkTools(context);
        }
        return instance;
    }

    /**
     * Reports false when the connectivity service or the active network is missing.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void enqueue(final HttpRequest request, final Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // code stays -1 when the connection fails before a status is read, and onFailure
                // then receives that -1.
                int code = -1;
                String result = null;
                String message;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(resolve(request.getUrl())).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    if (request.getContentType() != null) {
                        connection.setRequestProperty("Content-Type", request.getContentType());
                    }
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(request.getBody().getBytes(StandardCharsets.UTF_8));
                    }
                    code = connection.getResponseCode();
                    boolean ok = code >= 200 && code < 300;
                    InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
                    // When there is no stream body, the status line's message is used instead; for
                    // example, a 404 with no error stream gives "Not Found".
                    message = in == null ? connection.getResponseMessage() : read(in);
                    // Only a 2xx status sets result. An empty 2xx body still counts as success,
                    // because "" is not null.
                    if (ok) {
                        result = message;
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    // Any exception, such as a malformed URL or a timeout, becomes a failure
                    // carrying -1 or the status already read. A null exception message turns into
                    // the text "null".
                    message = String.valueOf(e.getMessage());
                }
                final int finalCode = code;
                final String finalResult = result;
                final String finalMessage = message;
                // Posting to the main looper keeps every callback on the main thread, as Callback
                // states.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback is accepted, and the result is then dropped.
                        if (callback == null) {
                            return;
                        }
                        if (finalResult != null) {
                            callback.onSuccess(finalResult);
                        } else {
                            callback.onFailure(finalMessage, finalCode);
                        }
                    }
                });
            }
        });
    }

    /**
     * Replaces everything before the path with the sdk.api.host value: for a value H, a URL whose
     * path is /v2/event becomes H/v2/event, and any query string is kept. A URL with no slash
     * after its host becomes H alone.
     */
    private static String resolve(String url) {
        String host = System.getProperty("sdk.api.host");
        if (host == null || host.isEmpty()) {
            return url;
        }
        int start = url.indexOf("://") + 3;
        int path = url.indexOf('/', start);
        return host + (path < 0 ? "" : url.substring(path));
    }

    /**
     * Reads the stream to its end in 4096-byte chunks and decodes the whole result as UTF-8 at
     * once. A multi-byte character split across two chunks is therefore still decoded intact.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
