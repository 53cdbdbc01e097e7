/*
 * Model filled by Gson from the page's JSON. Only type has a setter, so keys missing from the JSON
 * leave their fields null, or 0 for expiresIn.
 */
package com.evlato.sdk.data.remote.model;

/**
 * The account JSON that the user-center page sends after a login or registration.
 */
public class LoginAccount {
    private String type;
    private String username;
    private String userId;
    private String password;
    private String token;
    private String refreshToken;
    private String nickname;
    private String extraInfo;
    /**
     * The lifetime exactly as the page gives it; no unit conversion happens here.
     */
    private long expiresIn;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUsername() {
        return username;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getNickname() {
        return nickname;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}
