/*
 * Filled by Gson from the server's answer. Only the access token has a setter, so the nickname and
 * lifetime come from parsing alone.
 */
package com.evlato.sdk.data.remote.model;

/**
 * The server's answer to a login: token, its lifetime in seconds and the nickname.
 */
public class LoginResponse {
    private String accessToken;
    private long expireIn;
    private String nickName;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public long getExpireIn() {
        return expireIn;
    }

    public String getNickName() {
        return nickName;
    }
}
