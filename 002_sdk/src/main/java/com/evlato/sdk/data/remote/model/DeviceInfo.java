/*
 * Lazily created singleton that holds the ANDROID_ID and Build.MODEL, both read once at
 * construction.
 */
package com.evlato.sdk.data.remote.model;

import android.os.Build;
import android.provider.Settings;

import com.evlato.sdk.TrackSDK;

/**
 * This device's id (ANDROID_ID) and model.
 */
public class DeviceInfo {
    private static DeviceInfo instance;
    private final String deviceId;
    private final String deviceModel;

    /**
     * Reads through TrackSDK's host context, so TrackSDK.init must run first or getHostContext()
     * returns null and the constructor throws.
     */
    public DeviceInfo() {
        deviceId = Settings.Secure.getString(TrackSDK.getHostContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceModel = Build.MODEL;
    }

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }
}
