/*
 * Shared body of signed account-server requests, filled through setters and serialized by Gson;
 * only the timestamp has a getter. Unset String fields stay null, and Gson omits nulls by default.
 * The int and long fields code, timestamp and loginMode are always written, as 0 when unset.
 */
package com.evlato.sdk.data.remote.model;

/**
 * Body of a signed request to the account server; Gson leaves out the fields that are not set.
 */
public class AppRequest {
    private String action;
    private int code;
    private long timestamp;
    private String sign;
    private int loginMode;
    private String openId;
    private String deviceId;
    private String deviceModel;
    private String accessToken;

    public void setAction(String action) {
        this.action = action;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
