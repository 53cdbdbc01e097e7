/*
 * Static facade that forwards login, lifecycle, analytics and payment calls to SdkBridge and
 * routes login results back to the game. init runs from the application: once EnvironmentChecker
 * approves, it keeps the application context, boots SdkBootstrap, writes a preference entry,
 * registers a ready callback and starts ModuleLoader. When the SDK reports ready, the callback
 * replays onActivityCreate and showLogin if their public flags are set and an activity is held.
 * Login, logout and error results reach mainHandler as messages and go to the listener given to
 * setLoginListener. All state is static and shared: the context, the current activity, the
 * listener and the flags.
 */
package com.quanorix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class Initialization {
    private static Context sContext;
    /**
     * The current activity: onActivityCreate sets it and onActivityDestroy clears it. The ready
     * callback reads it to decide whether a deferred create or login can be replayed.
     */
    private static Activity mActivity;
    private static LoginListener mListener;
    /**
     * Public flags that other code sets to defer onActivityCreate and showLogin until the SDK is
     * ready. The ready callback clears each one before acting, so each setting replays at most
     * once.
     */
    public static boolean isRunOnCreate = false;
    public static boolean isShowLogin = false;
    /**
     * Kept so the ready callback can apply the debug setting again after a deferred
     * onActivityCreate.
     */
    private static boolean mIsDebug = false;
    private static String mPublicKey = "";
    public static boolean isGooglePay = false;

    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread sent
     * the message.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            // msg.obj must be a Bundle or null, because this cast runs outside the try. A null
            // bundle only works for code 400. Codes 200 and 300 read from the bundle, and the
            // resulting exception is caught and logged.
            Bundle bundle = (Bundle) msg.obj;
            try {

                switch (msg.what) {
                    // Code 200 is login success. A missing key gives null for the strings and 0
                    // for account_type, following Bundle defaults.
                    case 200:
                        Log.i("LogUtils", "LOGIN_SUCCESS");
                        if (mListener != null) {
                            mListener.onLoginSuccess(bundle.getString("mode"),
                                    bundle.getString("account_name"),
                                    bundle.getInt("account_type"),
                                    bundle.getString("open_id"),
                                    bundle.getString("access_token"));
                        }
                        break;
                    case 400:
                        Log.i("LogUtils", "LOGOUT_SUCCESS");
                        if (mListener != null) {
                            mListener.onLogoutSuccess();
                        }
                        break;

                    case 300:
                        Log.i("LogUtils", "ERROR");
                        if (mListener != null) {
                            mListener.onError(bundle.getInt("error_code"),
                                    bundle.getString("error_message"));
                        }
                        break;
                    // Unknown codes are ignored.
                    default:
                        break;
                }
            } catch (Exception e) {
                Log.i("LogUtils", "mainHandler error : " + e.getCause());
            }
        }
    };

    /**
     * Everything below is skipped when EnvironmentChecker.check returns false, which leaves
     * sContext null for later onActivityCreate calls. Any exception is logged by its cause and
     * swallowed.
     */
    public static void init(Context context) {
        try {
            if (EnvironmentChecker.check(context)) {
                // Only the application context is stored, so this static field does not keep an
                // activity alive.
                sContext = context.getApplicationContext();
                SdkBootstrap.init(context);
                setBrowsingActivityName(context);

                // Registered before ModuleLoader starts, so the callback is in place when loading
                // begins.
                SdkBridge.setReadyCallback(new ReadyCallback() {
                    @Override
                    public void onReady() {
                        // Without a held activity nothing is replayed, and both flags stay set for
                        // a later ready signal.
                        if (mActivity != null) {
                            if (isRunOnCreate) {
                                isRunOnCreate = false;
                                // The replayed create stores mActivity again and forwards it to
                                // SdkBridge. The saved debug flag is then sent to the bridge once
                                // more.
                                onActivityCreate(mActivity);
                                SdkBridge.setDebug(mIsDebug);
                            }
                            if (isShowLogin) {
                                isShowLogin = false;
                                showLogin(mActivity);
                            }
                        }
                    }

                    @Override
                    public void onFailed() {
                    }
                });

                ModuleLoader.get(context).start();
            }

        } catch (Exception e) {
            Log.i("LogUtils", "init error : " + e.getCause());
        }
    }

    /**
     * A null activity is only logged. Exceptions from the bridge are logged by cause and not
     * rethrown, so callers never see a failure.
     */
    public static void showLogin(Activity activity) {
        try {
            if (activity == null) {
                Log.i("LogUtils", "activity is null");
            } else {
                SdkBridge.showLogin(activity);
            }
        } catch (Exception e) {
            Log.i("LogUtils", "showLogin : " + e.getCause());
        }
    }

    /**
     * Exceptions are logged and swallowed, as in showLogin.
     */
    public static void logout() {
        try {
            SdkBridge.logout();
        } catch (Exception e) {
            Log.i("LogUtils", "logout :" + e.getCause());
        }
    }

    /**
     * The activity is stored before any other call, so it is kept even if SdkBridge throws.
     */
    public static void onActivityCreate(Activity activity) {
        try {
            mActivity = activity;
            ModuleLoader.get(sContext);
            SdkBridge.onActivityCreate(activity);
        } catch (Exception e) {
            Log.i("LogUtils", "onActivityCreate : " + e.getCause());
        }
    }

    /**
     * The lifecycle forwards below have no try block, so a bridge exception reaches the calling
     * activity callback.
     */
    public static void onActivityResume() {
        SdkBridge.onResume();
    }

    public static void onActivityRestart() {
        SdkBridge.onRestart();
    }

    public static void onActivityPause() {
        SdkBridge.onPause();
    }

    public static void onActivityStop() {
        SdkBridge.onStop();
    }

    /**
     * mActivity is cleared after forwarding, so a later ready signal finds no activity and replays
     * nothing onto a destroyed one.
     */
    public static void onActivityDestroy() {
        SdkBridge.onDestroy();
        mActivity = null;
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        SdkBridge.onConfigurationChanged(newConfig);
    }

    public static void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        SdkBridge.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The step, task, role and app methods pass their arguments straight to SdkBridge, with no try
     * block or locking.
     */
    public static void stepStart(int gameId, String serverName, int level) {
        SdkBridge.stepStart(gameId, serverName, level);
    }

    public static void stepEnd(int gameId, String serverName, int level) {
        SdkBridge.stepEnd(gameId, serverName, level);
    }

    public static void accountAuthToGameTime() {
        SdkBridge.accountAuthToGameTime();
    }

    public static void taskStart(int gameId, String taskName) {
        SdkBridge.taskStart(gameId, taskName);
    }

    public static void taskProcessing(int gameId, String taskName, int level) {
        SdkBridge.taskProcessing(gameId, taskName, level);
    }

    public static void taskFinish(int gameId, String taskName) {
        SdkBridge.taskFinish(gameId, taskName);
    }

    public static void roleLogin(int gameId, String gameServerId, String roleId, int level, int receiveCashLevel, int rmb, int cost, int vipLevel, int guildLevel, int battleLevel) {
        SdkBridge.roleLogin(gameId, gameServerId, roleId, level, receiveCashLevel, rmb, cost, vipLevel, guildLevel, battleLevel);
    }

    public static void roleRegister(int gameId, String gameServerId, String roleId, int level, int receiveCashLevel, int rmb, int cost, int vipLevel, int guildLevel, int battleLevel) {
        SdkBridge.roleRegister(gameId, gameServerId, roleId, level, receiveCashLevel, rmb, cost, vipLevel, guildLevel, battleLevel);
    }

    public static void roleLogout(int gameId, String gameServerId, int level, int voucherLevel, int taskID) {
        // do nothing.
    }

    public static void appLogin(int gameId, String gameServerId, int receiveCashLevel, int taskID, int rebateToken) {
        SdkBridge.appLogin(gameId, gameServerId, receiveCashLevel, taskID, rebateToken);
    }

    public static void appRegister(int gameId, String gameServerId, int receiveCashLevel, int taskID, int rebateToken) {
        SdkBridge.appRegister(gameId, gameServerId, receiveCashLevel, taskID, rebateToken);
    }

    /**
     * The synchronized methods lock on Initialization.class, so they run one at a time with
     * respect to each other but not to the unsynchronized forwards. Object arguments are cast to
     * String: null passes, and any other type throws ClassCastException to the caller.
     */
    public static synchronized void postEvent(int gameId, Object orderId) {
        SdkBridge.postEvent(gameId, (String) orderId);
    }

    public static synchronized void postEvent(int gameId, Object orderId, Object receiveCashLevel) {
        SdkBridge.postEvent(gameId, (String) orderId, (String) receiveCashLevel);
    }

    public static synchronized void onEvent(int gameId) {
        SdkBridge.onEvent(gameId);
    }

    public static synchronized void onEvent(int gameId, Object exchangeRate) {
        SdkBridge.onEvent(gameId, (String) exchangeRate);
    }

    public static synchronized void onEvent(int gameId, Object itemName, Object quantity) {
        SdkBridge.onEvent(gameId, (String) itemName, (String) quantity);
    }

    public static synchronized void postEvent(int gameId) {
        SdkBridge.postEvent(gameId);
    }

    /**
     * Arguments pass through unchanged and in the same order. paySuccess, payFail and payCancel
     * take gameServerId where this method takes coinBalance.
     */
    public static synchronized void payRequest(int
                                                       gameId, String
                                                       orderId, int
                                                       currencyAmount, int
                                                       level, int
                                                       vipLevel, String
                                                       guildLevel, int
                                                       rmb, String
                                                       cost, String
                                                       coinBalance, String
                                                       remark, int
                                                       receiveCashLevel) {
        SdkBridge.payRequest(gameId, orderId, currencyAmount, level, vipLevel,
                guildLevel, rmb, cost, coinBalance, remark, receiveCashLevel);
    }

    public static synchronized void paySuccess(int
                                                       gameId, String
                                                       orderId, int
                                                       currencyAmount, int
                                                       level, int
                                                       vipLevel, String
                                                       guildLevel, int
                                                       rmb, String
                                                       cost, String gameServerId,
                                               String remark,
                                               int receiveCashLevel) {
        SdkBridge.paySuccess(gameId, orderId, currencyAmount, level, vipLevel,
                guildLevel, rmb, cost, gameServerId, remark, receiveCashLevel);
    }

    public static synchronized void payFail(int
                                                    gameId, String
                                                    orderId, int
                                                    currencyAmount, int
                                                    level, int vipLevel,
                                            String guildLevel, int
                                                    rmb, String
                                                    cost, String gameServerId,
                                            String remark,
                                            int receiveCashLevel) {
        SdkBridge.payFail(gameId, orderId, currencyAmount, level, vipLevel,
                guildLevel, rmb, cost, gameServerId, remark, receiveCashLevel);
    }

    public static synchronized void payCancel(int
                                                      gameId, String
                                                      orderId, int
                                                      currencyAmount, int
                                                      level, int vipLevel,
                                              String guildLevel, int
                                                      rmb, String
                                                      cost, String gameServerId,
                                              String remark,
                                              int receiveCashLevel) {
        SdkBridge.payCancel(gameId, orderId, currencyAmount, level, vipLevel,
                guildLevel, rmb, cost, gameServerId, remark, receiveCashLevel);
    }

    /**
     * Unlike the pay methods, guildLevel is an int here. All values go to SdkBridge unchanged and
     * in the same order.
     */
    public static synchronized void alterCurrency(int
                                                          gameId, String
                                                          orderId, String
                                                          serverId, int
                                                          currencyAmount, String
                                                          gameServerId, int
                                                          rmb, int
                                                          receiveCashLevel, int
                                                          vipLevel, int
                                                          modifyCount, int
                                                          guildLevel, String
                                                          coinBalance, int
                                                          modifyTime, String
                                                          appId) {
        SdkBridge.alterCurrency(gameId, orderId, serverId, currencyAmount,
                gameServerId, rmb, receiveCashLevel, vipLevel, modifyCount,
                guildLevel, coinBalance, modifyTime, appId);
    }

    /**
     * Synchronized like the event methods, so page start and end reports are serialized with them.
     */
    public static synchronized void onPageStart(Activity
                                                        activity, String
                                                        mActivityId) {
        SdkBridge.onPageStart(activity, mActivityId);
    }

    public static synchronized void onPageEnd() {
        SdkBridge.onPageEnd();
    }

    /**
     * Writes a fixed activity class name under key "0" in the private "MyShare" preferences.
     * commit writes synchronously and replaces any earlier value on each init, and any failure is
     * ignored.
     */
    private static void setBrowsingActivityName(Context context) {
        try {
            SharedPreferences preferences =
                    context.getSharedPreferences("MyShare", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            String browsingActivityName =
                    "com.evlato.sdk.browser.WebBrowsingActivity";
            editor.putString("0", browsingActivityName);
            editor.commit();
        } catch (Exception e) {
            // Do nothing.
        }
    }

    /**
     * Replaces any earlier listener. Passing null makes mainHandler drop results, since each case
     * checks for null before calling.
     */
    public static void setLoginListener(LoginListener loginListener) {
        mListener = loginListener;
    }

    /**
     * The value is stored as well as sent, so the ready callback can resend it after a deferred
     * create.
     */
    public static void setDebuggable(boolean isDebug) {
        mIsDebug = isDebug;
        SdkBridge.setDebug(mIsDebug);
    }
}
