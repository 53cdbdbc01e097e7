/*
 * Serves as the JavaScript bridge object for the web login page and turns page calls into account
 * actions. The page reads saved accounts, user info, device info and signatures directly. Login,
 * register, logout, guest and close calls are posted to the main-looper handler before they touch
 * the view or finish the activity. Page logins and registrations go through handleLoginData, which
 * stores the expiry and the encrypted password through accountManager. Guest login reports back
 * through loginCallback instead.
 */
package com.evlato.sdk.browser;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.evlato.sdk.TrackSDK;
import com.evlato.sdk.account.AccountManager;
import com.evlato.sdk.data.remote.model.DeviceInfo;
import com.evlato.sdk.data.remote.model.LoginAccount;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evlato.sdk.utils.AppConfig;
import com.evlato.sdk.utils.LogUtils;
import com.evlato.sdk.utils.PrefsHelper;
import com.evlato.sdk.utils.SignUtils;

public class PagePresenter implements Contract.Presenter {
    private Context context;
    private Contract.View view;
    /**
     * Handler on the context's main looper: bridge methods run on a WebView background thread, so
     * anything that touches views is posted here.
     */
    private Handler handler;
    private AccountManager accountManager;
    /**
     * Receives accountManager's login result. Both branches move to the main thread because they
     * hide the progress bar, and only success closes the page, so a failed guest login leaves the
     * page open with a toast.
     */
    AccountManager.AccountCallback loginCallback = new AccountManager.AccountCallback() {
        @Override
        public void onSuccess() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.dismissLoading();
                    view.finishActivity();
                }
            });
        }

        @Override
        public void onFailure() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.dismissLoading();
                    Toast.makeText(TrackSDK.getHostContext(), "login fail", Toast.LENGTH_LONG).show();
                }
            });
        }
    };

    public PagePresenter(Context context, Contract.View view) {
        this.context = context;
        this.view = view;
        this.accountManager = AccountManager.getInstance(this.context);
        handler = new Handler(context.getMainLooper());
        // Registers loginCallback so the results of loginAsGuest below come back to this
        // presenter.
        accountManager.setCallback(loginCallback);
    }

    @JavascriptInterface
    public String getUserlist() {
        return accountManager.getSavedAccountsJson();
    }

    @JavascriptInterface
    public void deleteUser(String username) {
        // Makes the same local account update as updatePassword, but passes flag 0 instead of 1.
        accountManager.updateLocalAccount(username, 0);
    }

    /**
     * Start guest login
     */
    @JavascriptInterface
    public void onGuestSign() {
        LogUtils.i("onGuestSign");
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.i("onGuestSign doLoginAnonymous");
                // Loading is shown before the login starts; loginCallback later dismisses it on
                // either outcome.
                view.showLoading();
                accountManager.loginAsGuest();
            }
        });
    }

    /**
     * Remote user registration successful
     */
    @JavascriptInterface
    public void onRegisterSuccess(final String data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Stores the account before finishing, so the login is saved even though the
                // activity closes right after.
                handleLoginData(data);
                view.finishActivity();
            }
        });
    }

    /**
     * Remote user login
     */
    @JavascriptInterface
    public void onLoginSuccess(final String data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Handled exactly like onRegisterSuccess.
                handleLoginData(data);
                view.finishActivity();
            }
        });
    }

    /**
     * Logout finished on the page, clear the local login
     */
    @JavascriptInterface
    public void onLogoutSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.i("onLogoutSuccess");
                // Does not close the page; it stays open after the local logout.
                accountManager.logoutLocal();
            }
        });
    }

    /**
     * Sign the given value
     */
    @JavascriptInterface
    public String getSignature(String nonce) {
        // Signs the configured prefix followed by the nonce with the configured key, then trims
        // surrounding whitespace from the signature.
        return SignUtils.sign(AppConfig.getSignKey(), AppConfig.getSignPrefix() + nonce).trim();
    }

    /**
     * API host
     */
    @JavascriptInterface
    public String getHost() {
        return "https://api.sdkhost.example";
    }

    /**
     * Get device information
     */
    @JavascriptInterface
    public String getDeviceInfo() {
        DeviceInfo deviceInfo = new DeviceInfo();
        // Builds a new DeviceInfo and serializes it to JSON on every call.
        return new Gson().toJson(deviceInfo);
    }

    /**
     * Close the page
     */
    @JavascriptInterface
    public void close() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.i("close");
                view.finishActivity();
            }
        });
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Update passwords and users
     */
    @JavascriptInterface
    public void updatePassword(String username) {
        accountManager.updateLocalAccount(username, 1);
    }

    /**
     * Current user info
     */
    @JavascriptInterface
    public String getUserInfo() {
        return accountManager.getUserInfoJson();
    }

    /**
     * Parses the account JSON sent by the page and stores the login.
     */
    public void handleLoginData(String data) {
        // Expiry is kept as an absolute time in seconds: with expiresIn 7200 at now 1,700,000,000,
        // the stored TOKEN_SURVIVAL_TIME is 1,700,007,200.
        long nowTime = System.currentTimeMillis() / 1000;
        LoginAccount account = new GsonBuilder().create().fromJson(data, LoginAccount.class);
        long serverTime = account.getExpiresIn() + nowTime;
        PrefsHelper.put(context, "TOKEN_SURVIVAL_TIME", serverTime);
        String encryptPassword = null;
        // If encryption throws, the error is only printed and the account is still saved with a
        // null password.
        try {
            encryptPassword = AccountManager.cipher.encrypt(account.getPassword());
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Login (register): if the type is empty, set the default type
        if (TextUtils.isEmpty(account.getType())) {
            account.setType("jinke");
        }
        // Login mode 2 is a page login (guests are 1); the encrypted password is kept as clientId.
        accountManager.updateAccount(account.getType(), 2, account.getUserId(), account.getUsername(),
                account.getToken(), account.getNickname(), encryptPassword, account.getExtraInfo());
        // Runs after updateAccount, so the account just set is in place when the login state is
        // saved.
        accountManager.saveLoginState();
    }

}
