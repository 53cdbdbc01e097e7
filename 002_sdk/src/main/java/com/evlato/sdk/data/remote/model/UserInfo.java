/*
 * Model of the logged-in user that can only be written through setters and is read only when
 * serialized. Unset strings stay null and loginMode defaults to 0.
 */
package com.evlato.sdk.data.remote.model;

public class UserInfo {
    private String openId;
    private String accessToken;
    private String nickName;
    private int loginMode;
    private String thirdPartyId;

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
    }

    public void setThirdPartyId(String thirdPartyId) {
        this.thirdPartyId = thirdPartyId;
    }
}
