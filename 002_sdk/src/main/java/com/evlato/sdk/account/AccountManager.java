/*
 * Manages one login session for the SDK and keeps it in the "oauth" preference as JSON. On
 * creation it restores the stored state, then, if the network is up, activates the device once or
 * runs app initialization. Each server call (guest registration, anonymous login, token check
 * through fetchOpenId, logout) signs the app id plus a seconds timestamp, posts through
 * RequestManager and, on success, copies the reply into the session fields with updateAccount.
 * saveLoginState and the clear methods read those fields back into the static loginState and
 * persist it. Outcomes reach callers through the optional AccountCallback and the static
 * AccountStateListener.
 */
package com.evlato.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.evlato.sdk.browser.PageListener;
import com.evlato.sdk.browser.WebBrowsingActivity;
import com.evlato.sdk.data.remote.model.AppRequest;
import com.evlato.sdk.data.remote.model.DeviceInfo;
import com.evlato.sdk.data.remote.model.GuestAccount;
import com.evlato.sdk.data.remote.model.LoginRequest;
import com.evlato.sdk.data.remote.model.LoginResponse;
import com.evlato.sdk.data.remote.model.LoginState;
import com.evlato.sdk.data.remote.model.PlatformAccount;
import com.evlato.sdk.data.remote.model.SavedAccount;
import com.evlato.sdk.data.remote.model.ThirdAccount;
import com.evlato.sdk.data.remote.model.UserInfo;
import com.evlato.sdk.data.remote.request.ActivationRequest;
import com.google.gson.Gson;
import com.evlato.sdk.request.Callback;
import com.evlato.sdk.request.HttpRequest;
import com.evlato.sdk.request.RequestManager;
import com.evlato.sdk.utils.AppConfig;
import com.evlato.sdk.utils.Constants;
import com.evlato.sdk.utils.GsonHelper;
import com.evlato.sdk.utils.NetWorkTools;
import com.evlato.sdk.utils.PrefsHelper;
import com.evlato.sdk.utils.SignUtils;
import com.evlato.sdk.utils.StringCipher;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AccountManager {
    /**
     * Created lazily by getInstance and reused for the life of the process.
     */
    private static AccountManager instance;
    /**
     * Static, so the token outlives the instance fields; fetchOpenId and logout put it in the
     * request body and in the Authorization header.
     */
    private static String accessToken;
    /**
     * initialize prefixes this with the app name and an underscore, so app name "demo" gives
     * "demo_file".
     */
    public static String storagePrefix = "file";
    public static String extraData = "";
    /**
     * In-memory copy of the persisted "oauth" JSON. loadLoginState replaces it only when a stored
     * value exists; otherwise this empty default stays.
     */
    public static LoginState loginState = new LoginState();
    private static AccountStateListener stateListener;
    /**
     * Built in initialize; it encrypts user names in getSavedAccountsJson and decrypts them in
     * updateLocalAccount.
     */
    public static StringCipher cipher;
    private Gson gson;

    private String clientId;
    public String nickName;
    private String openId;
    private String userName;
    private int loginMode;
    /**
     * The code compares this with "guest", "jinke" and "third" to choose which account list of
     * loginState is saved, cleared or reported.
     */
    private String loginType = "guest";
    /**
     * 是否启动单实例登录
     */
    public boolean singleLogin = false;
    private String thirdPartyId;
    private boolean needsAppInit = true;
    /**
     * True once a stored "oauth" value was found or saveLoginState has run; openUserCenter
     * branches on it.
     */
    public boolean loggedIn = false;
    /**
     * Optional per-instance callback; every use is null-checked.
     */
    private AccountCallback callback;
    /**
     * Set by openUserCenter and handed to each page opened by openWebPage, so a page opened before
     * openUserCenter gets whatever listener is stored.
     */
    private PageListener browserListener;

    private Context context;
    private RequestManager httpClient;

    /**
     * Keeps the application context rather than the caller's, so the long-lived singleton does not
     * hold on to an Activity.
     */
    private AccountManager(Context context) {
        this.context = context.getApplicationContext();
        httpClient = RequestManager.getInstance(this.context);
        initialize();
    }

    /**
     * Only the first call uses the context; later calls return the existing instance and ignore
     * the argument.
     */
    public static AccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountManager(context);
        }
        return instance;
    }

    /**
     * gson must be assigned before loadLoginState, because that method parses the stored JSON with
     * it.
     */
    private void initialize() {
        String status = PrefsHelper.getString(context, "single");
        // Single-login mode is on only when the "single" preference is exactly "1"; a missing
        // value leaves it off.
        singleLogin = status != null && status.equals("1");
        gson = GsonHelper.getInstance().getGson();
        cipher = new StringCipher("CIPHER_KEY_PLACEHOLDER");
        storagePrefix = AppConfig.getAppName() + "_" + storagePrefix;
        loadLoginState();

        // When offline, neither activation nor initialization runs here; they start only if
        // something calls them later.
        if (NetWorkTools.getInstance(context).isNetworkConnected()) {
            // activateDevice sets "isActivation" only after the server accepts it. Activation
            // therefore repeats on each start until it succeeds, and initApp runs on later starts.
            if (PrefsHelper.getBoolean(context, "isActivation")) {
                initApp();
            } else {
                activateDevice();
            }
        }
    }

    /**
     * A non-empty stored JSON restores loginState and loginType from its account type. This does
     * not fill openId, userName or the token; openUserCenter and loginAsGuest copy those from the
     * lists later.
     */
    private void loadLoginState() {
        String token = getStoredOauth();

        if (!TextUtils.isEmpty(token)) {
            loggedIn = true;
            loginState = gson.fromJson(token, LoginState.class);
            loginType = loginState.getAccountType();
        } else {
            loggedIn = false;
        }
    }

    /**
     * Copies the most recent account of the stored type into the session fields. Then it either
     * opens the user center page or checks the stored token with fetchOpenId. It passes the
     * activity along so a failed check can still open the page.
     */
    public void openUserCenter(Activity activity, PageListener listener) {
        browserListener = listener;

        if (loggedIn) {
            String token = "";

            // Index 0 is the most recent account, because saveLoginState inserts at the front or
            // rebuilds the list.
            if (loginState.getAccountType().equals("guest")) {
                loginType = "guest";
                token = loginState.getGuestAccounts().get(0).getAccessToken();
                setOpenId(loginState.getGuestAccounts().get(0).getOpenId());
                setUserName(loginState.getGuestAccounts().get(0).getUserName());
                // Only the guest branch sets loginType and a fixed mode of 1; the other branches
                // keep the type restored by loadLoginState.
                setLoginMode(1);
            } else if (loginState.getAccountType().equals("jinke")) {
                token = loginState.getPlatformAccounts().get(0).getAccessToken();
                setOpenId(loginState.getPlatformAccounts().get(0).getOpenId());
                setLoginMode(loginState.getPlatformAccounts().get(0).getLoginMode());
            } else if (loginState.getAccountType().equals("third")) {
                token = loginState.getThirdAccounts().get(0).getAccessToken();
                setOpenId(loginState.getThirdAccounts().get(0).getOpenId());
                setLoginMode(loginState.getThirdAccounts().get(0).getLoginMode());
                setThirdPartyId(loginState.getThirdAccounts().get(0).getThirdPartyId());
            }

            // TOKEN_SURVIVAL_TIME is an expiry in epoch seconds. With a stored 8200, the token
            // counts as expired once the current second reaches 8200, since equality also fails
            // the check.
            if (TextUtils.isEmpty(token) || PrefsHelper.getLong(context, "TOKEN_SURVIVAL_TIME") <= System.currentTimeMillis() / 1000L) {
                openWebPage(activity, "https://usercenter.sdk.example");
            } else {
                setAccessToken(token);
                fetchOpenId(activity);
            }
        } else {
            openWebPage(activity, "https://usercenter.sdk.example");
        }
    }

    /**
     * The URL travels in the Bundle under "webUrl"; WebBrowsingActivity receives the listener
     * stored by openUserCenter.
     */
    public void openWebPage(Activity activity, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("webUrl", url);
        WebBrowsingActivity.start(activity, bundle, browserListener);
    }


    /**
     * Application initialization
     */
    public void initApp() {
        // Signs the request like every other call here: the app id is joined with the seconds
        // timestamp and signed with the app secret.
        AppRequest request = new AppRequest();

        request.setAction("app_initialization");
        request.setCode(111);
        long timestamp = System.currentTimeMillis() / 1000L;
        request.setTimestamp(timestamp);
        // Plain string join with no separator: app id 42 and timestamp 1000 give "421000".
        String origin = String.valueOf(AppConfig.getAppId()) + String.valueOf(timestamp);
        String sign = SignUtils.sign(AppConfig.getAppSecret(), origin);
        // The signature is trimmed of surrounding whitespace before it is sent.
        request.setSign(sign.trim());
        needsAppInit = false;

        String body = gson.toJson(request);
        HttpRequest req = new HttpRequest.HttpRequestBuilder("https://api.sdk.example/v2/app-init")
                .setContentType(Constants.CONTENT_TYPE_JSON)
                .setBody(body)
                .build();

        httpClient.postRequest(req, new Callback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(String message, int code) {
            }
        });
    }

    /**
     * 激活设备
     */
    public void activateDevice() {
        // A successful activation stores the flag and then calls initApp, so a fresh install
        // activates and initializes in one pass. A failure stores nothing, so the next initialize
        // tries activation again.
        ActivationRequest request = new ActivationRequest();
        request.setCode(130);
        request.setAction("activation");
        request.setTimestamp(System.currentTimeMillis() / 1000L);
        String origin = String.valueOf(AppConfig.getAppId()) + String.valueOf(request.getTimestamp());
        String sign = SignUtils.sign(AppConfig.getAppSecret(), origin);
        request.setSign(sign.trim());

        // Called from initialize, these session fields have not been set yet, so they hold their
        // defaults (null and 0).
        request.setOpenId(this.getOpenId());
        request.setLoginMode(this.getLoginMode());

        String body = gson.toJson(request);
        HttpRequest req = new HttpRequest.HttpRequestBuilder("https://api.sdk.example/v2/device_activate")
                .setContentType(Constants.CONTENT_TYPE_JSON)
                .setBody(body)
                .build();

        httpClient.postRequest(req, new Callback() {
            @Override
            public void onSuccess(String result) {
                PrefsHelper.putBoolean(context, "isActivation", true);
                initApp();
            }

            @Override
            public void onFailure(String message, int code) {
            }
        });
    }

    /**
     * 以 guest 身份登录
     */
    public void loginAsGuest() {
        // Sets type and mode first, so the later save and notifications tag the session as guest.
        // There are three paths: with no stored guest it registers one. With a missing or expired
        // token it logs in again with the stored openId and userName. Otherwise it reuses the
        // token and checks it without an activity, so a failure cannot open a page.
        setLoginType("guest");
        setLoginMode(1);

        if (loginState.getGuestAccounts() == null || loginState.getGuestAccounts().size() == 0) {
            registerGuest();
        } else {
            GuestAccount account = loginState.getGuestAccounts().get(0);

            setOpenId(account.getOpenId());
            setUserName(account.getUserName());

            if (TextUtils.isEmpty(account.getAccessToken()) || PrefsHelper.getLong(context, "TOKEN_SURVIVAL_TIME") <= System.currentTimeMillis() / 1000L) {
                loginAnonymous();
            } else {
                setAccessToken(account.getAccessToken());
                fetchOpenId(null);
            }
        }
    }

    /**
     * 注册 guest
     */
    public void registerGuest() {
        // Uses postRegister. On success the reply becomes the session, and saveLoginState replaces
        // the guest list with this single account and notifies the listener before the callback
        // runs.
        final AppRequest request = new AppRequest();
        request.setLoginMode(1);
        request.setOpenId(this.getOpenId());

        request.setAction("account_register");
        request.setCode(101);
        request.setDeviceId(DeviceInfo.getInstance().getDeviceId());
        request.setDeviceModel(DeviceInfo.getInstance().getDeviceModel());
        final long timestamp = System.currentTimeMillis() / 1000L;
        request.setTimestamp(timestamp);
        String origin = String.valueOf(AppConfig.getAppId()) + String.valueOf(timestamp);
        String sign = SignUtils.sign(AppConfig.getAppSecret(), origin);
        request.setSign(sign.trim());

        String body = gson.toJson(request);
        HttpRequest req = new HttpRequest.HttpRequestBuilder("https://api.sdk.example/v2/register_anonymous")
                .setContentType(Constants.CONTENT_TYPE_JSON)
                .setBody(body)
                .build();

        httpClient.postRegister(req, new Callback() {
            @Override
            public void onSuccess(String result) {
                GuestAccount account = gson.fromJson(result, GuestAccount.class);
                // The expiry counts from the request's own timestamp, captured as final, not from
                // when the reply arrives. A timestamp of 1000 with expireIn 7200 stores 8200.
                long expireAt = timestamp + account.getExpireIn();
                PrefsHelper.putLong(context, "TOKEN_SURVIVAL_TIME", expireAt);
                // Guest sessions carry no client id or third-party id, so both are cleared to
                // empty strings.
                updateAccount("guest", 1, account.getOpenId(), account.getUserName(), account.getAccessToken(), account.getNickName(), "", "");
                saveLoginState();

                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(String message, int code) {
                if (callback != null) {
                    callback.onFailure();
                }
                if (stateListener != null) {
                    stateListener.onFailure(code, message);
                }
            }
        });
    }

    /**
     * 以 Guest 身份登录，如果使用 token 提前登录，并且此 token 无效，则以Guest身份登录
     */
    public void loginAnonymous() {
        // Needs at least one stored guest account, because onSuccess reads index 0. Its two
        // callers meet this: loginAsGuest takes this path only when the list is non-empty, and
        // fetchOpenId calls clearGuestLogin first, which leaves one entry.
        LoginRequest request = new LoginRequest();

        request.setOpenId(this.getOpenId());
        request.setUserName(this.getUserName());
        request.setLoginMode(1);

        request.setAction("account_login");
        request.setCode(102);
        request.setDeviceId(DeviceInfo.getInstance().getDeviceId());
        request.setDeviceModel(DeviceInfo.getInstance().getDeviceModel());
        final long timestamp = System.currentTimeMillis() / 1000L;
        request.setTimestamp(timestamp);
        String origin = String.valueOf(AppConfig.getAppId()) + String.valueOf(timestamp);
        String sign = SignUtils.sign(AppConfig.getAppSecret(), origin);
        request.setSign(sign.trim());

        String body = gson.toJson(request);
        HttpRequest req = new HttpRequest.HttpRequestBuilder("https://api.sdk.example/v2/login_anonymous")
                .setContentType(Constants.CONTENT_TYPE_JSON)
                .setBody(body)
                .build();

        httpClient.postLogin(req, new Callback() {
            @Override
            public void onSuccess(String result) {
                LoginResponse response = gson.fromJson(result, LoginResponse.class);
                long expireAt = timestamp + response.getExpireIn();
                PrefsHelper.putLong(context, "TOKEN_SURVIVAL_TIME", expireAt);
                // openId and userName come from the stored guest entry, while the token and
                // nickname come from the reply.
                GuestAccount account = loginState.getGuestAccounts().get(0);
                updateAccount("guest", 1, account.getOpenId(), account.getUserName(), response.getAccessToken(), response.getNickName(), "", "");
                saveLoginState();

                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(String message, int code) {
                if (callback != null) {
                    callback.onFailure();
                }
                if (stateListener != null) {
                    stateListener.onFailure(code, message);
                }
            }
        });
    }

    /**
     * 获取 openId
     */
    public void fetchOpenId(final Activity activity) {
        // Checks the current token with the server. On success it refreshes only the nickname and
        // then notifies the listener before the callback. saveLoginState is not called, so the new
        // nickname is not written to the preference.
        final AppRequest request = new AppRequest();
        request.setAccessToken(this.getAccessToken());
        request.setLoginMode(this.getLoginMode());
        request.setOpenId(this.getOpenId());
        request.setAction("account_login");
        request.setCode(102);
        request.setDeviceId(DeviceInfo.getInstance().getDeviceId());
        request.setDeviceModel(DeviceInfo.getInstance().getDeviceModel());
        final long timestamp = System.currentTimeMillis() / 1000L;
        request.setTimestamp(timestamp);
        String origin = String.valueOf(AppConfig.getAppId()) + String.valueOf(timestamp);
        String sign = SignUtils.sign(AppConfig.getAppSecret(), origin);
        request.setSign(sign.trim());

        String body = gson.toJson(request);
        HttpRequest req = new HttpRequest.HttpRequestBuilder("https://api.sdk.example/v2/get_open_id")
                .addHeader("Authorization", "Bearer  " + getAccessToken())
                .setBody(body)
                .setContentType(Constants.CONTENT_TYPE_JSON)
                .build();

        httpClient.postOpenId(req, new Callback() {
            @Override
            public void onSuccess(String result) {
                LoginResponse response = gson.fromJson(result, LoginResponse.class);
                // updateAccount replaces every session field, so the client id is reset to an
                // empty string here.
                updateAccount(getLoginType(), getLoginMode(), getOpenId(), getUserName(), getAccessToken(), response.getNickName(), "", getThirdPartyId());

                if (stateListener != null) {
                    stateListener.onSuccess(loginType, getOpenId(), getLoginMode(), getNickName(), getAccessToken());
                }

                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(String message, int code) {
                if (stateListener != null) {
                    stateListener.onFailure(code, message);
                }

                // In single-login mode a failed guest check wipes the stored guest token and logs
                // in anonymously again. Any other failure logs out locally and, when there is an
                // activity, opens the user center page.
                if (singleLogin && loginType.equals("guest")) {
                    clearGuestLogin();
                    loginAnonymous();
                } else {
                    logoutLocal();

                    if (activity != null) {
                        openWebPage(activity, "https://usercenter.sdk.example");
                    }
                }
            }
        });
    }

    /**
     * 注销
     */
    public void logout() {
        // Local state is cleared only after the server confirms the logout; on failure the session
        // is kept and only the listener is told.
        final AppRequest request = new AppRequest();
        request.setAccessToken(this.getAccessToken());
        request.setLoginMode(this.getLoginMode());
        request.setOpenId(this.getOpenId());

        request.setAction("account_logout");
        request.setCode(103);
        final long timestamp = System.currentTimeMillis() / 1000L;
        request.setTimestamp(timestamp);
        String origin = String.valueOf(AppConfig.getAppId()) + String.valueOf(timestamp);
        String sign = SignUtils.sign(AppConfig.getAppSecret(), origin);
        request.setSign(sign.trim());

        String body = gson.toJson(request);
        HttpRequest req = new HttpRequest.HttpRequestBuilder("https://api.sdk.example/v2/logout")
                .addHeader("Authorization", "Bearer  " + getAccessToken())
                .setBody(body)
                .setContentType(Constants.CONTENT_TYPE_JSON)
                .build();

        httpClient.postLogout(req, new Callback() {
            @Override
            public void onSuccess(String result) {
                logoutLocal();
            }

            @Override
            public void onFailure(String message, int code) {
                if (stateListener != null) {
                    stateListener.onFailure(code, message);
                }
            }
        });
    }

    /**
     * Returns the raw JSON string that saveLoginState and the clear methods write under "oauth".
     */
    public String getStoredOauth() {
        return PrefsHelper.getString(context, "oauth");
    }

    /**
     * 保存登录后返回的用户信息
     */
    public void saveLoginState() {
        loggedIn = true;

        if (loginType != null && loginType.equals("guest")) {
            List<GuestAccount> accounts = new LinkedList<>();
            GuestAccount account = new GuestAccount();
            account.setAccessToken(getAccessToken());
            account.setOpenId(getOpenId());
            account.setUserName(getUserName());
            accounts.add(account);
            loginState.setGuestAccounts(accounts);
            loginState.setAccountType("guest");
        } else if (loginType != null && loginType.equals("jinke")) {
            loginState.setAccountType("jinke");

            List<PlatformAccount> platformAccounts = loginState.getPlatformAccounts();
            if (platformAccounts != null && platformAccounts.size() > 0) {
                removePlatformAccount(getOpenId());
                platformAccounts.add(0, buildPlatformAccount());
            } else {
                platformAccounts = new LinkedList<PlatformAccount>();
                platformAccounts.add(0, buildPlatformAccount());
            }
            loginState.setPlatformAccounts(platformAccounts);
        } else if (loginType != null && loginType.equals("third")) {
            loginState.setAccountType("third");

            List<ThirdAccount> thirdAccounts = loginState.getThirdAccounts();
            if (thirdAccounts != null && thirdAccounts.size() > 0) {
                removeThirdAccount(getThirdPartyId());
                thirdAccounts.add(0, buildThirdAccount());
            } else {
                thirdAccounts = new LinkedList<ThirdAccount>();
                thirdAccounts.add(0, buildThirdAccount());
            }
            loginState.setThirdAccounts(thirdAccounts);
        }

        String oauthJson = gson.toJson(loginState);
        PrefsHelper.putString(context, "oauth", oauthJson);

        if (stateListener != null) {
            stateListener.onSuccess(loginType, getOpenId(), getLoginMode(), getNickName(), getAccessToken());
        }
    }

    /**
     * Clears the stored token for the current type, then calls the listener's no-argument
     * onFailure.
     */
    public void logoutLocal() {
        if (loginType.equals("jinke")) {
            clearPlatformLogin();
        } else if (loginType.equals("guest")) {
            clearGuestLogin();
        } else if (loginType.equals("third")) {
            clearThirdLogin();
        }
        if (stateListener != null) {
            stateListener.onFailure();
        }
    }

    /**
     * 清空第三方登录记录
     */
    private void clearThirdLogin() {
        // Empties the token, nickname and client id in the session but keeps openId, userName and
        // thirdPartyId. In the stored list, the entry with the same third-party id gets an empty
        // token and a new login time in milliseconds.
        AppConfig.setCurrentUserId(null);

        updateAccount(getLoginType(), getLoginMode(), getOpenId(), getUserName(), "", "", "", getThirdPartyId());
        List<ThirdAccount> thirdAccounts = loginState.getThirdAccounts();

        // The state is persisted only when the list has entries; with an empty list only the
        // session fields change.
        if (thirdAccounts != null && thirdAccounts.size() > 0) {
            Iterator<ThirdAccount> iterator = thirdAccounts.iterator();
            while (iterator.hasNext()) {
                ThirdAccount account = iterator.next();
                if (account.getThirdPartyId().equals(getThirdPartyId())) {
                    account.setLoginTime(System.currentTimeMillis());
                    account.setThirdPartyId(getThirdPartyId());
                    account.setAccessToken("");
                }
            }
            String loginStateJson = gson.toJson(loginState);
            PrefsHelper.putString(context, "oauth", loginStateJson);
        }
    }

    /**
     * 清空平台账号登录记录
     */
    public void clearPlatformLogin() {
        // Same approach as clearThirdLogin, but entries are matched by openId and the session's
        // thirdPartyId is also emptied.
        AppConfig.setCurrentUserId(null);

        updateAccount(getLoginType(), getLoginMode(), getOpenId(), getUserName(), "", "", "", "");
        List<PlatformAccount> platformAccounts = loginState.getPlatformAccounts();

        if (platformAccounts != null && platformAccounts.size() > 0) {
            Iterator<PlatformAccount> iterator = platformAccounts.iterator();
            while (iterator.hasNext()) {
                PlatformAccount account = iterator.next();
                if (account.getOpenId().equals(getOpenId())) {
                    account.setLoginTime(System.currentTimeMillis());
                    account.setOpenId(getOpenId());
                    account.setAccessToken("");
                }
            }
            String loginStateJson = gson.toJson(loginState);
            PrefsHelper.putString(context, "oauth", loginStateJson);
        }
    }

    /**
     * Removes the first entry whose openId matches and returns whether one was found. The break is
     * needed: calling next() again after the list's own remove would throw
     * ConcurrentModificationException. saveLoginState ignores the result.
     */
    private boolean removePlatformAccount(String openId) {
        boolean status = false;

        List<PlatformAccount> platformAccounts = loginState.getPlatformAccounts();
        if (platformAccounts != null && platformAccounts.size() > 0) {
            Iterator<PlatformAccount> iterator = platformAccounts.iterator();
            while (iterator.hasNext()) {
                PlatformAccount account = iterator.next();
                if (account.getOpenId().equals(openId)) {
                    platformAccounts.remove(account);
                    status = true;
                    break;
                }
            }
        }

        return status;
    }

    /**
     * Same as removePlatformAccount, but entries are matched by third-party id.
     */
    private boolean removeThirdAccount(String thirdPartyId) {
        boolean status = false;

        List<ThirdAccount> thirdAccounts = loginState.getThirdAccounts();
        if (thirdAccounts != null && thirdAccounts.size() > 0) {
            Iterator<ThirdAccount> iterator = thirdAccounts.iterator();
            while (iterator.hasNext()) {
                ThirdAccount account = iterator.next();
                if (account.getThirdPartyId().equals(thirdPartyId)) {
                    thirdAccounts.remove(account);
                    status = true;
                    break;
                }
            }
        }

        return status;
    }

    /**
     * Overwrites every session field, empty values included. This is how the clear methods wipe
     * the token and nickname while keeping the identity fields.
     */
    public void updateAccount(String loginType, int loginMode, String openId, String userName, String accessToken, String nickName, String clientId, String thirdPartyId) {
        setLoginType(loginType);
        setOpenId(openId);
        setUserName(userName);
        setNickName(nickName);
        setAccessToken(accessToken);
        setLoginMode(loginMode);
        setClientId(clientId);
        setThirdPartyId(thirdPartyId);
    }

    /**
     * 清空 guest 登录记录
     */
    public void clearGuestLogin() {
        AppConfig.setCurrentUserId(null);

        List<GuestAccount> accounts = loginState.getGuestAccounts();
        GuestAccount account = new GuestAccount();
        account.setOpenId(accounts.get(0).getOpenId());
        account.setUserName(accounts.get(0).getUserName());
        loginState.getGuestAccounts().clear();
        loginState.getGuestAccounts().add(account);
        String loginStateJson = gson.toJson(loginState);
        PrefsHelper.putString(context, "oauth", loginStateJson);
    }

    /**
     * Snapshots the current session fields; loginTime is in milliseconds, unlike the token expiry,
     * which is in seconds.
     */
    private PlatformAccount buildPlatformAccount() {
        PlatformAccount account = new PlatformAccount();
        account.setOpenId(getOpenId());
        account.setUserName(getUserName());
        account.setAccessToken(getAccessToken());
        account.setLoginMode(getLoginMode());
        account.setNickName(getNickName());
        account.setClientId(getClientId());
        account.setLoginTime(System.currentTimeMillis());
        return account;
    }

    /**
     * Like buildPlatformAccount, but also records loginType and thirdPartyId, which
     * removeThirdAccount and clearThirdLogin match on.
     */
    private ThirdAccount buildThirdAccount() {
        ThirdAccount account = new ThirdAccount();
        account.setLoginType(getLoginType());
        account.setOpenId(getOpenId());
        account.setUserName(getUserName());
        account.setAccessToken(getAccessToken());
        account.setLoginMode(getLoginMode());
        account.setNickName(getNickName());
        account.setClientId(getClientId());
        account.setLoginTime(System.currentTimeMillis());
        account.setThirdPartyId(getThirdPartyId());
        return account;
    }

    /**
     * Static, so the listener is shared by all code and kept even if the instance is recreated.
     */
    public static void setStateListener(AccountStateListener accountStateListener) {
        AccountManager.stateListener = accountStateListener;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static void setAccessToken(String accessToken) {
        AccountManager.accessToken = accessToken;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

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

    public int getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getThirdPartyId() {
        return thirdPartyId;
    }

    public void setThirdPartyId(String thirdPartyId) {
        this.thirdPartyId = thirdPartyId;
    }

    public void setCallback(AccountCallback callback) {
        this.callback = callback;
    }

    /**
     * Receives outcomes without data from registerGuest, loginAnonymous and fetchOpenId; details
     * go to AccountStateListener instead.
     */
    public interface AccountCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * Builds a JSON array of openId plus encrypted user name, covering all platform accounts from
     * newest to oldest. When none are stored, it returns one entry built from the current session.
     */
    public String getSavedAccountsJson() {
        List<SavedAccount> accounts = new ArrayList<SavedAccount>();
        SavedAccount account;

        List<PlatformAccount> platformAccounts = loginState.getPlatformAccounts();
        if (platformAccounts != null && platformAccounts.size() > 0) {
            for (PlatformAccount thisAccount : platformAccounts) {
                account = new SavedAccount();
                account.setOpenId(thisAccount.getOpenId());
                account.setCipherText(cipher.encrypt(thisAccount.getUserName()));
                accounts.add(account);
            }
            return gson.toJson(accounts);
        } else {
            account = new SavedAccount();
            account.setOpenId(getOpenId());
            account.setCipherText(cipher.encrypt(getUserName()));
            accounts.add(account);
            return gson.toJson(accounts);
        }
    }

    /**
     * Operation 0 treats the argument as an openId and removes every matching entry;
     * iterator.remove allows more than one. Operation 1 treats it as SavedAccount JSON and
     * decrypts the user name into matching entries. Other values change nothing but still persist
     * the state.
     */
    public void updateLocalAccount(String account, int operation) {
        List<PlatformAccount> accounts = loginState.getPlatformAccounts();
        if (accounts != null && accounts.size() > 0) {
            switch (operation) {
                case 0:
                    Iterator<PlatformAccount> it = accounts.iterator();
                    while (it.hasNext()) {
                        PlatformAccount platformAccount = it.next();
                        if (platformAccount.getOpenId().equals(account)) {
                            it.remove();
                        }
                    }

                    break;
                case 1:
                    SavedAccount savedAccount = gson.fromJson(account, SavedAccount.class);
                    for (int i = 0; i < accounts.size(); i++) {
                        if (accounts.get(i).getOpenId().equals(savedAccount.getOpenId())) {
                            try {
                                accounts.get(i).setUserName(cipher.decrypt(savedAccount.getCipherText()));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    break;
                default:
                    break;
            }
        }

        // Removing the last entry resets the account type to "", so the next loadLoginState
        // restores loginType as "".
        if (accounts != null && accounts.size() == 0) {
            loginState.setAccountType("");
        }

        loginState.setPlatformAccounts(accounts);
        String loginStateJson = gson.toJson(loginState);
        PrefsHelper.putString(context, "oauth", loginStateJson);
    }

    /**
     * Reports the newest entry of the current type's list as JSON. If the list is empty or the
     * type is unknown, it falls back to the session fields.
     */
    public String getUserInfoJson() {
        UserInfo userInfo;
        if (loginType.equals("jinke")) {
            List<PlatformAccount> accounts = loginState.getPlatformAccounts();
            if (accounts != null && accounts.size() > 0) {
                userInfo = new UserInfo();
                userInfo.setOpenId(accounts.get(0).getOpenId());
                userInfo.setAccessToken(accounts.get(0).getAccessToken());
                userInfo.setNickName(accounts.get(0).getNickName());
                userInfo.setLoginMode(accounts.get(0).getLoginMode());
                return gson.toJson(userInfo);
            }
        } else if (loginType.equals("guest")) {
            List<GuestAccount> accounts = loginState.getGuestAccounts();
            if (accounts != null && accounts.size() > 0) {
                userInfo = new UserInfo();
                userInfo.setOpenId(accounts.get(0).getOpenId());
                userInfo.setAccessToken(accounts.get(0).getAccessToken());
                // For guests the nickname field is filled from the client id and the login mode
                // from the session, not from the stored entry.
                userInfo.setNickName(getClientId());
                userInfo.setLoginMode(getLoginMode());
                return gson.toJson(userInfo);
            }
        } else if (loginType.equals("third")) {
            List<ThirdAccount> accounts = loginState.getThirdAccounts();
            if (accounts != null && accounts.size() > 0) {
                userInfo = new UserInfo();
                userInfo.setOpenId(accounts.get(0).getOpenId());
                userInfo.setAccessToken(accounts.get(0).getAccessToken());
                userInfo.setNickName(accounts.get(0).getNickName());
                userInfo.setLoginMode(accounts.get(0).getLoginMode());
                userInfo.setThirdPartyId(accounts.get(0).getThirdPartyId());
                return gson.toJson(userInfo);
            }
        }
        // Fallback when nothing is stored for the current type; the client id again fills the
        // nickname field.
        userInfo = new UserInfo();
        userInfo.setOpenId(getOpenId());
        userInfo.setAccessToken(getAccessToken());
        userInfo.setNickName(getClientId());
        userInfo.setLoginMode(getLoginMode());
        return gson.toJson(userInfo);
    }
}
