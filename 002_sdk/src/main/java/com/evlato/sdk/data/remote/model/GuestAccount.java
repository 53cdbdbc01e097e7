/*
 * Guest identity model. It inherits the token, lifetime and nickname from LoginResponse and adds
 * openId and userName, both settable so the record can be stored.
 */
package com.evlato.sdk.data.remote.model;

/**
 * A guest identity, as the server registers it and as it is stored.
 */
public class GuestAccount extends LoginResponse {
    private String openId;
    private String userName;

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
}
