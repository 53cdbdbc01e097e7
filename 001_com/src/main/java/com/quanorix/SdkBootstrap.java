/*
 * One-call wrapper that passes the given context to TrackSDK.init.
 */
package com.quanorix;

import android.content.Context;

import com.evlato.sdk.TrackSDK;

/**
 * Hands the SDK its host context.
 */
public class SdkBootstrap {

    public static void init(Context context) {
        TrackSDK.init(context);
    }
}
