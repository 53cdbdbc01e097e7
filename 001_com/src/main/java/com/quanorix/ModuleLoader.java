/*
 * Process-wide singleton that builds the SDK AccountManager on a background thread and reports
 * success or failure to SdkBridge.onModuleLoaded on the main looper.
 */
package com.quanorix;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evlato.sdk.account.AccountManager;

/**
 * Loads the SDK module (its AccountManager) off the main thread, then tells SdkBridge on the main
 * thread whether it is ready.
 */
public class ModuleLoader {
    private static ModuleLoader instance;
    private final Context context;

    private ModuleLoader(Context context) {
        // Keeping only the application context means the singleton never holds on to an Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized ModuleLoader get(Context context) {
        if (instance == null) {
            instance = new ModuleLoader(context);
        }
        return instance;
    }

    /**
     * Each call starts its own thread; any Exception from AccountManager.getInstance is logged and
     * reported as not loaded.
     */
    public void start() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ready;
                try {
                    AccountManager.getInstance(context);
                    ready = true;
                } catch (Exception e) {
                    Log.i("LogUtils", "module load error : " + e);
                    ready = false;
                }
                // Copied into a final local so the posted Runnable can capture it.
                final boolean loaded = ready;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        SdkBridge.onModuleLoaded(loaded);
                    }
                });
            }
        }, "sdk-module-loader").start();
    }
}
