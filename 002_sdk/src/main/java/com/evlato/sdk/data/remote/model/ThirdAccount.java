/*
 * Third-party login record built on PlatformAccount. loginType has only a setter, and thirdPartyId
 * is the readable field used to tell entries apart.
 */
package com.evlato.sdk.data.remote.model;

/**
 * A third-party login; entries are told apart by thirdPartyId.
 */
public class ThirdAccount extends PlatformAccount {
    private String loginType;
    private String thirdPartyId;

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getThirdPartyId() {
        return thirdPartyId;
    }

    public void setThirdPartyId(String thirdPartyId) {
        this.thirdPartyId = thirdPartyId;
    }
}
