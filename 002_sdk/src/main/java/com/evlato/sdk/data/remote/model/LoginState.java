/*
 * Plain container for the stored login state, serialized as one object. Each list is whatever was
 * set or parsed and stays null until then, so callers must check for null before adding to it.
 */
package com.evlato.sdk.data.remote.model;

import java.util.List;

/**
 * Everything stored under "oauth": the type of the current login and the accounts of each type.
 */
public class LoginState {
    /**
     * Names which of the three account lists holds the current login.
     */
    private String accountType;
    private List<GuestAccount> guestAccounts;
    private List<PlatformAccount> platformAccounts;
    private List<ThirdAccount> thirdAccounts;

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public List<GuestAccount> getGuestAccounts() {
        return guestAccounts;
    }

    public void setGuestAccounts(List<GuestAccount> guestAccounts) {
        this.guestAccounts = guestAccounts;
    }

    public List<PlatformAccount> getPlatformAccounts() {
        return platformAccounts;
    }

    public void setPlatformAccounts(List<PlatformAccount> platformAccounts) {
        this.platformAccounts = platformAccounts;
    }

    public List<ThirdAccount> getThirdAccounts() {
        return thirdAccounts;
    }

    public void setThirdAccounts(List<ThirdAccount> thirdAccounts) {
        this.thirdAccounts = thirdAccounts;
    }
}
