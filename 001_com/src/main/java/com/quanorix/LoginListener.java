/*
 * Callbacks the game implements to hear login, logout and error results from the SDK.
 */
package com.quanorix;

/**
 * The game's side of login: results arrive on the UI thread through Initialization.mainHandler.
 */
public interface LoginListener {
    void onLoginSuccess(String mode, String accountNameOrEmail, int accountType, String openId, String accessToken);

    void onLogoutSuccess();

    void onError(int code, String message);
}
