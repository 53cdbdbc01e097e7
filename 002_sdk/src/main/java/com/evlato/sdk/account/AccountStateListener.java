/*
 * Callbacks for login results: one success carrying the login data, and two failure forms, one
 * without details and one with a code and message.
 */
package com.evlato.sdk.account;

/**
 * Login state changes of AccountManager.
 */
public interface AccountStateListener {
    void onSuccess(String loginType, String openId, int loginMode, String nickName, String accessToken);

    /**
     * The user is logged out.
     */
    void onFailure();

    void onFailure(int code, String message);
}
