/*
 * Account request that adds a user name to the shared AppRequest fields.
 */
package com.evlato.sdk.data.remote.model;

public class LoginRequest extends AppRequest {
    private String userName;

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
