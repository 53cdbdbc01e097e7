/*
 * Base class for Robolectric app tests. A shared AccountServer starts once and its URL is
 * published as the sdk.api.host property. launch and restart bring the app up and wait for
 * SdkBridge's ready flag. waitFor and settle pump the main looper and the network executor, so
 * asynchronous results land before assertions. resetApp runs after every test and clears
 * singletons and flags through reflection.
 */
package com.privino.hmbb3000;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.evlato.sdk.account.AccountManager;
import com.evlato.sdk.browser.PagePresenter;
import com.evlato.sdk.browser.WebBrowsingActivity;
import com.evlato.sdk.data.remote.model.LoginState;
import com.evlato.sdk.utils.NetWorkTools;
import com.quanorix.Initialization;
import com.quanorix.LoginListener;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import stubs.server.AccountServer;

/**
 * Starts the app as a launcher would, against the stand-in account server; the app's singletons
 * are reset after each test, so the next one starts fresh.
 */
public abstract class AppTestBase {
    static final AccountServer server;

    static {
        try {
            // Port 0 lets the system choose a free port; a failure here aborts loading the class,
            // failing every test.
            server = new AccountServer(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Set in the static block so the property exists before any test launches the app.
        System.setProperty("sdk.api.host", server.getUrl());
    }

    /** What the game's LoginListener heard, one line a call. */
    protected final List<String> heard = new ArrayList<>();

    /**
     * Writes each callback as one space-separated line, such as logout, or error 401 followed by
     * the message, which tests compare against.
     */
    protected final LoginListener recorder = new LoginListener() {
        @Override
        public void onLoginSuccess(String mode, String accountNameOrEmail, int accountType, String openId, String accessToken) {
            heard.add("login " + mode + " " + accountNameOrEmail + " " + accountType + " " + openId + " " + accessToken);
        }

        @Override
        public void onLogoutSuccess() {
            heard.add("logout");
        }

        @Override
        public void onError(int code, String message) {
            heard.add("error " + code + " " + message);
        }
    };

    /** Launches AppActivity and runs the main looper until the SDK module is ready. */
    protected AppActivity launch() {
        // setup runs the activity through create, start and resume; the private ready flag is read
        // reflectively, then settle lets the start-up requests finish.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        waitFor(() -> ReflectionHelpers.<Boolean>getStaticField(com.quanorix.SdkBridge.class, "ready"));
        settle();
        return controller.get();
    }

    /** Starts the app again as a new process would: fresh singletons, the same stored values. */
    protected AppActivity restart() {
        // Only static singletons are cleared, so stored preferences survive as they would across a
        // process restart.
        resetApp();
        Initialization.init(RuntimeEnvironment.getApplication());
        return launch();
    }

    /** Opens the activity that the app last started, if it is the user-center page. */
    protected WebBrowsingActivity openPage() {
        // Consumes the next started intent, so a second call sees the one after it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !WebBrowsingActivity.class.getName().equals(intent.getComponent().getClassName())) {
            return null;
        }
        return Robolectric.buildActivity(WebBrowsingActivity.class, intent).setup().get();
    }

    protected static WebView webView(Activity page) {
        return ReflectionHelpers.getField(page, "mWebView");
    }

    /** The page's JavaScript bridge, as the WebView holds it. */
    protected static PagePresenter kylin(Activity page) {
        return (PagePresenter) shadowOf(webView(page)).getJavascriptInterface("kylin");
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Polls for up to ten seconds, running posted main-looper work between 5 ms sleeps. It
        // idles once more after success, so messages posted by the last step also run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the server has taken n requests in all, then returns the path of the last. */
    protected static String awaitRequests(int n) {
        // n counts from 1: with n 3 it returns the path of the third request.
        waitFor(() -> server.getRequests().size() >= n);
        return server.getRequests().get(n - 1)[0];
    }

    /** Lets the requests under way answer, and the requests they send in turn. */
    protected static void settle() {
        // Does nothing before NetWorkTools exists. Each of four rounds waits for an empty task on
        // its executor and then idles the main looper, so a reply handled on the main thread can
        // send a follow-up request that the next round waits for.
        Object network = ReflectionHelpers.getStaticField(NetWorkTools.class, "instance");
        for (int i = 0; network != null && i < 4; i++) {
            try {
                ReflectionHelpers.<ExecutorService>getField(network, "executor").submit(() -> { }).get();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    @After
    public void resetApp() {
        // Settling first keeps work begun by this test from landing after the reset.
        settle();
        for (String name : new String[]{"com.evlato.sdk.account.AccountManager", "com.evlato.sdk.request.RequestManager",
                "com.evlato.sdk.utils.NetWorkTools", "com.quanorix.ModuleLoader", "com.evlato.sdk.data.remote.model.DeviceInfo"}) {
            ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(), name), "instance", null);
        }
        // ready is reset so the next launch waits for a fresh module load.
        ReflectionHelpers.setStaticField(com.quanorix.SdkBridge.class, "ready", false);
        AccountManager.loginState = new LoginState();
        AccountManager.storagePrefix = "file";
        Initialization.isRunOnCreate = false;
        Initialization.isShowLogin = false;
        Initialization.setDebuggable(false);
        // Cleared so the request paths checked by the next test come only from that test.
        server.getRequests().clear();
    }
}
