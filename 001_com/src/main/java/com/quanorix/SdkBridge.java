/*
 * Static facade between the game-facing Initialization class and the SDK. It records whether the
 * account module loaded and holds back login and the create event until then. It turns the SDK's
 * account callbacks into Handler messages carrying Bundles. Every lifecycle and game event goes to
 * TrackSDK.track as an event name followed by alternating field names and values. The ready flag
 * and the listeners are shared static state, written on the main thread by onModuleLoaded.
 */
package com.quanorix;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;

import com.evlato.sdk.TrackSDK;
import com.evlato.sdk.account.AccountManager;
import com.evlato.sdk.account.AccountStateListener;
import com.evlato.sdk.browser.PageListener;
import com.evlato.sdk.utils.LogUtils;

/**
 * Joins Initialization to the SDK. Until the module is ready, create and showLogin only set the
 * flags that Initialization's ready callback replays; login results go to Initialization.mainHandler
 * as messages 200 (login), 400 (logout) and 300 (error).
 */
public class SdkBridge {
    /**
     * Only the last callback set is told; one set after onModuleLoaded has run is never called.
     */
    private static ReadyCallback readyCallback;
    /**
     * False until onModuleLoaded(true); a failed load leaves it false, so onActivityCreate and
     * showLogin keep deferring.
     */
    private static boolean ready = false;

    /**
     * Registered with AccountManager once the module loads; each result becomes a message whose
     * what-code tells Initialization's handler which LoginListener call to make.
     */
    private static final AccountStateListener stateListener = new AccountStateListener() {
        @Override
        public void onSuccess(String loginType, String openId, int loginMode, String nickName, String accessToken) {
            // Bundle keys mirror LoginListener.onLoginSuccess: nickName travels as account_name
            // and the int loginMode as account_type.
            Bundle bundle = new Bundle();
            bundle.putString("mode", loginType);
            bundle.putString("account_name", nickName);
            bundle.putInt("account_type", loginMode);
            bundle.putString("open_id", openId);
            bundle.putString("access_token", accessToken);
            // The bundle rides as the message's obj, and sendToTarget queues it on the handler's
            // looper rather than calling back on the SDK's thread.
            Message.obtain(Initialization.mainHandler, 200, bundle).sendToTarget();
        }

        @Override
        public void onFailure() {
            // The argument-free failure sends message 400 with no bundle, the code the class
            // comment assigns to logout.
            Message.obtain(Initialization.mainHandler, 400).sendToTarget();
        }

        @Override
        public void onFailure(int code, String message) {
            // A failure with a code becomes an error message through sendError.
            sendError(code, message);
        }
    };

    /**
     * Passed to openUserCenter; a page that loads is only logged, and one that fails reaches the
     * game as error -1.
     */
    private static final PageListener pageListener = new PageListener() {
        @Override
        public void onSuccess() {
            LogUtils.i("user center loaded");
        }

        @Override
        public void onFailure() {
            sendError(-1, "user center failed to load");
        }
    };

    /**
     * Builds the error_code/error_message bundle for message 300, shared by account and page
     * failures.
     */
    private static void sendError(int code, String message) {
        Bundle bundle = new Bundle();
        bundle.putInt("error_code", code);
        bundle.putString("error_message", message);
        Message.obtain(Initialization.mainHandler, 300, bundle).sendToTarget();
    }

    public static void setReadyCallback(ReadyCallback callback) {
        readyCallback = callback;
    }

    /**
     * Called by ModuleLoader on the main thread. The state listener is registered before the ready
     * callback runs, so login calls the callback replays already have somewhere to report. With no
     * callback set, only the flag changes.
     */
    static void onModuleLoaded(boolean loaded) {
        ready = loaded;
        if (loaded) {
            AccountManager.setStateListener(stateListener);
        }
        if (readyCallback != null) {
            if (loaded) {
                readyCallback.onReady();
            } else {
                readyCallback.onFailed();
            }
        }
    }

    /**
     * Switches SDK logging through LogUtils and does not depend on the ready flag.
     */
    public static void setDebug(boolean isDebug) {
        LogUtils.setDebug(isDebug);
    }

    /**
     * Before the module is ready nothing is tracked; only Initialization.isRunOnCreate is raised
     * for later.
     */
    public static void onActivityCreate(Activity activity) {
        if (!ready) {
            Initialization.isRunOnCreate = true;
            return;
        }
        TrackSDK.track("onActivityCreate", "activity", activity.getClass().getName());
    }

    /**
     * With the module not ready, only Initialization.isShowLogin is raised and no page opens.
     */
    public static void showLogin(Activity activity) {
        if (!ready) {
            Initialization.isShowLogin = true;
            return;
        }
        // Opening the user center is the login entry; its outcome arrives later through
        // stateListener or pageListener.
        AccountManager.getInstance(activity).openUserCenter(activity, pageListener);
    }

    /**
     * Unlike showLogin this does not check ready; it gets the AccountManager instance with
     * TrackSDK's host context, and the result comes back through stateListener.
     */
    public static void logout() {
        AccountManager.getInstance(TrackSDK.getHostContext()).logout();
    }

    /**
     * The lifecycle and game events from here on are not gated on ready; each passes its name and
     * arguments to TrackSDK.track unchanged.
     */
    public static void onResume() {
        TrackSDK.track("onResume");
    }

    public static void onRestart() {
        TrackSDK.track("onRestart");
    }

    public static void onPause() {
        TrackSDK.track("onPause");
    }

    public static void onStop() {
        TrackSDK.track("onStop");
    }

    public static void onDestroy() {
        TrackSDK.track("onDestroy");
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        // Only the orientation value of the new configuration is recorded.
        TrackSDK.track("onConfigurationChanged", "orientation", newConfig.orientation);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission and result arrays are passed as whole values.
        TrackSDK.track("onRequestPermissionsResult", "requestCode", requestCode, "permissions", permissions, "grantResults", grantResults);
    }

    public static void stepStart(int gameId, String serverName, int level) {
        TrackSDK.track("stepStart", "gameId", gameId, "serverName", serverName, "level", level);
    }

    public static void stepEnd(int gameId, String serverName, int level) {
        TrackSDK.track("stepEnd", "gameId", gameId, "serverName", serverName, "level", level);
    }

    public static void accountAuthToGameTime() {
        TrackSDK.track("accountAuthToGameTime");
    }

    public static void taskStart(int gameId, String taskName) {
        TrackSDK.track("taskStart", "gameId", gameId, "taskName", taskName);
    }

    public static void taskProcessing(int gameId, String taskName, int level) {
        TrackSDK.track("taskProcessing", "gameId", gameId, "taskName", taskName, "level", level);
    }

    public static void taskFinish(int gameId, String taskName) {
        TrackSDK.track("taskFinish", "gameId", gameId, "taskName", taskName);
    }

    /**
     * roleLogin and roleRegister share roleValues, so both events carry the same ten fields in the
     * same order.
     */
    public static void roleLogin(int gameId, String gameServerId, String roleId, int level, int receiveCashLevel, int rmb, int cost, int vipLevel, int guildLevel, int battleLevel) {
        TrackSDK.track("roleLogin", roleValues(gameId, gameServerId, roleId, level, receiveCashLevel, rmb, cost, vipLevel, guildLevel, battleLevel));
    }

    public static void roleRegister(int gameId, String gameServerId, String roleId, int level, int receiveCashLevel, int rmb, int cost, int vipLevel, int guildLevel, int battleLevel) {
        TrackSDK.track("roleRegister", roleValues(gameId, gameServerId, roleId, level, receiveCashLevel, rmb, cost, vipLevel, guildLevel, battleLevel));
    }

    /**
     * Returns twenty elements, a name and then its value for each parameter. For example, gameId 7
     * and roleId "r1" give "gameId", 7, "gameServerId", the server id, then "roleId", "r1" as the
     * fifth and sixth elements.
     */
    private static Object[] roleValues(int gameId, String gameServerId, String roleId, int level, int receiveCashLevel, int rmb, int cost, int vipLevel, int guildLevel, int battleLevel) {
        return new Object[]{"gameId", gameId, "gameServerId", gameServerId, "roleId", roleId, "level", level,
                "receiveCashLevel", receiveCashLevel, "rmb", rmb, "cost", cost, "vipLevel", vipLevel,
                "guildLevel", guildLevel, "battleLevel", battleLevel};
    }

    /**
     * appLogin and appRegister send identical field lists and differ only in event name.
     */
    public static void appLogin(int gameId, String gameServerId, int receiveCashLevel, int taskID, int rebateToken) {
        TrackSDK.track("appLogin", "gameId", gameId, "gameServerId", gameServerId, "receiveCashLevel", receiveCashLevel, "taskID", taskID, "rebateToken", rebateToken);
    }

    public static void appRegister(int gameId, String gameServerId, int receiveCashLevel, int taskID, int rebateToken) {
        TrackSDK.track("appRegister", "gameId", gameId, "gameServerId", gameServerId, "receiveCashLevel", receiveCashLevel, "taskID", taskID, "rebateToken", rebateToken);
    }

    /**
     * The three postEvent overloads share one event name and differ only in which fields are
     * present; the onEvent overloads follow the same pattern.
     */
    public static void postEvent(int gameId) {
        TrackSDK.track("postEvent", "gameId", gameId);
    }

    public static void postEvent(int gameId, String orderId) {
        TrackSDK.track("postEvent", "gameId", gameId, "orderId", orderId);
    }

    public static void postEvent(int gameId, String orderId, String receiveCashLevel) {
        TrackSDK.track("postEvent", "gameId", gameId, "orderId", orderId, "receiveCashLevel", receiveCashLevel);
    }

    public static void onEvent(int gameId) {
        TrackSDK.track("onEvent", "gameId", gameId);
    }

    public static void onEvent(int gameId, String exchangeRate) {
        TrackSDK.track("onEvent", "gameId", gameId, "exchangeRate", exchangeRate);
    }

    public static void onEvent(int gameId, String itemName, String quantity) {
        TrackSDK.track("onEvent", "gameId", gameId, "itemName", itemName, "quantity", quantity);
    }

    /**
     * payRequest sends coinBalance in the slot where the pay result events send gameServerId, so
     * its field set differs from payValues.
     */
    public static void payRequest(int gameId, String orderId, int currencyAmount, int level, int vipLevel, String guildLevel, int rmb, String cost, String coinBalance, String remark, int receiveCashLevel) {
        TrackSDK.track("payRequest", "gameId", gameId, "orderId", orderId, "currencyAmount", currencyAmount, "level", level,
                "vipLevel", vipLevel, "guildLevel", guildLevel, "rmb", rmb, "cost", cost, "coinBalance", coinBalance,
                "remark", remark, "receiveCashLevel", receiveCashLevel);
    }

    /**
     * paySuccess, payFail and payCancel share payValues and differ only in event name.
     */
    public static void paySuccess(int gameId, String orderId, int currencyAmount, int level, int vipLevel, String guildLevel, int rmb, String cost, String gameServerId, String remark, int receiveCashLevel) {
        TrackSDK.track("paySuccess", payValues(gameId, orderId, currencyAmount, level, vipLevel, guildLevel, rmb, cost, gameServerId, remark, receiveCashLevel));
    }

    public static void payFail(int gameId, String orderId, int currencyAmount, int level, int vipLevel, String guildLevel, int rmb, String cost, String gameServerId, String remark, int receiveCashLevel) {
        TrackSDK.track("payFail", payValues(gameId, orderId, currencyAmount, level, vipLevel, guildLevel, rmb, cost, gameServerId, remark, receiveCashLevel));
    }

    public static void payCancel(int gameId, String orderId, int currencyAmount, int level, int vipLevel, String guildLevel, int rmb, String cost, String gameServerId, String remark, int receiveCashLevel) {
        TrackSDK.track("payCancel", payValues(gameId, orderId, currencyAmount, level, vipLevel, guildLevel, rmb, cost, gameServerId, remark, receiveCashLevel));
    }

    /**
     * Eleven name/value pairs. guildLevel and cost are Strings here, while guildLevel is an int in
     * roleValues, so the same field name can carry different value types across events.
     */
    private static Object[] payValues(int gameId, String orderId, int currencyAmount, int level, int vipLevel, String guildLevel, int rmb, String cost, String gameServerId, String remark, int receiveCashLevel) {
        return new Object[]{"gameId", gameId, "orderId", orderId, "currencyAmount", currencyAmount, "level", level,
                "vipLevel", vipLevel, "guildLevel", guildLevel, "rmb", rmb, "cost", cost, "gameServerId", gameServerId,
                "remark", remark, "receiveCashLevel", receiveCashLevel};
    }

    public static void alterCurrency(int gameId, String orderId, String serverId, int currencyAmount, String gameServerId, int rmb, int receiveCashLevel, int vipLevel, int modifyCount, int guildLevel, String coinBalance, int modifyTime, String appId) {
        TrackSDK.track("alterCurrency", "gameId", gameId, "orderId", orderId, "serverId", serverId, "currencyAmount", currencyAmount,
                "gameServerId", gameServerId, "rmb", rmb, "receiveCashLevel", receiveCashLevel, "vipLevel", vipLevel,
                "modifyCount", modifyCount, "guildLevel", guildLevel, "coinBalance", coinBalance, "modifyTime", modifyTime,
                "appId", appId);
    }

    public static void onPageStart(Activity activity, String mActivityId) {
        // Records the activity by class name together with the caller's id string; onPageEnd below
        // carries no fields.
        TrackSDK.track("onPageStart", "activity", activity.getClass().getName(), "mActivityId", mActivityId);
    }

    public static void onPageEnd() {
        TrackSDK.track("onPageEnd");
    }
}
