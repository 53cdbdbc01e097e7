/*
 * Stored record of a platform login: identity, token, login mode and nickname. clientId and
 * loginTime can be set but have no getters, so they appear only in serialized form. ThirdAccount
 * extends this record.
 */
package com.evlato.sdk.data.remote.model;

public class PlatformAccount {
    private String openId;
    private String userName;
    private String accessToken;
    private int loginMode;
    private String nickName;
    private String clientId;
    /**
     * The login time as given by the caller; this class fixes no unit for it.
     */
    private long loginTime;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }
}
