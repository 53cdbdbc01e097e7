/*
 * Robolectric tests for the start-up path. They cover the user-center page with its JavaScript
 * bridge, and the WebView client's handling of load errors and foreign links. They also check that
 * the device is activated once and only initialized afterwards, that calls made before the SDK is
 * ready are held and replayed, and that lifecycle calls become event requests. Several tests reset
 * static state before acting (the ready flag, the request list, the debug switch), so their
 * assertions see only what follows.
 */
package com.privino.hmbb3000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.evlato.sdk.browser.WebBrowsingActivity;
import com.evlato.sdk.utils.LogUtils;
import com.evlato.sdk.utils.PrefsHelper;
import com.quanorix.Initialization;
import com.quanorix.ModuleLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Jobs 1, 2, 9, 10 and 12: the start, the user-center page, activation, lifecycle and deferral,
 * the debug switch.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    /**
     * Collects event names in arrival order, read from the name field of each JSON body.
     */
    private static List<String> eventNames() {
        List<String> names = new ArrayList<>();
        for (String[] request : server.getRequests()) {
            if (request[0].equals("/v2/event")) {
                names.add(com.google.gson.JsonParser.parseString(request[1]).getAsJsonObject().get("name").getAsString());
            }
        }
        return names;
    }

    /**
     * Paths of every request that is not an event, in arrival order; this shows the activation and
     * init sequence.
     */
    private static List<String> accountPaths() {
        List<String> paths = new ArrayList<>();
        for (String[] request : server.getRequests()) {
            if (!request[0].equals("/v2/event")) {
                paths.add(request[0]);
            }
        }
        return paths;
    }

    @Test
    public void freshLaunchOpensUserCenterWithBridge() {
        launch();
        WebBrowsingActivity page = openPage();
        assertNotNull(page);
        // The page's last load must be the user-center URL, and kylin() must find the bridge
        // object.
        assertEquals("https://usercenter.sdk.example", shadowOf(webView(page)).getLastLoadedUrl());
        assertNotNull(kylin(page));
    }

    @Test
    public void pageLoadFailureShowsReloadDialogAndTellsTheGame() {
        launch();
        // recorder adds to heard whatever the login listener receives, so the error report shows
        // up there.
        Initialization.setLoginListener(recorder);
        WebView webView = webView(openPage());
        // An error with code -2 for the main URL, followed by page-finished, must bring up the
        // reload dialog. It must also tell the listener through a message starting with "error ".
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://usercenter.sdk.example");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://usercenter.sdk.example");
        waitFor(() -> !heard.isEmpty());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Failed to load, please reload!", shadowOf(dialog).getMessage().toString());
        assertTrue(heard.get(0).startsWith("error "));
    }

    @Test
    public void otherSitesOpenInTheBrowserAwayFromTheBridge() {
        launch();
        WebView webView = webView(openPage());
        // A link on the user-center host stays in the WebView: false means the load is not
        // overridden, and no activity is started.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("https://usercenter.sdk.example/register", true)));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A link to another host is taken over and sent out as an ACTION_VIEW intent carrying the
        // same URL.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("https://other.example/page", true)));
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/page", browser.getDataString());
    }

    @Test
    public void failedImageLeavesTheLoadedPageShown() {
        launch();
        WebView webView = webView(openPage());
        // A sub-resource error (forMainFrame false) must neither hide the WebView nor raise the
        // reload dialog.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request("https://usercenter.sdk.example/logo.png", false), null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://usercenter.sdk.example");
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Builds a minimal WebResourceRequest in which only the URL and the main-frame flag vary;
     * every other field is fixed.
     */
    private static WebResourceRequest request(String url, boolean forMainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return forMainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void deviceIsActivatedOnceThenAppInitializesOnLaterStarts() {
        launch();
        // Waits for both the stored isActivation flag and an app-init request. The first launch
        // must send device_activate and then app-init, in that order.
        waitFor(() -> PrefsHelper.getBoolean(RuntimeEnvironment.getApplication(), "isActivation")
                && server.getRequests().stream().anyMatch(r -> r[0].equals("/v2/app-init")));
        assertEquals(List.of("/v2/device_activate", "/v2/app-init"), accountPaths());

        // After the restart, the stored activation flag must lead to app-init alone, with no
        // second device_activate.
        restart();
        waitFor(() -> server.getRequests().stream().anyMatch(r -> r[0].equals("/v2/app-init")));
        assertEquals(List.of("/v2/app-init"), accountPaths());
    }

    @Test
    public void createAndShowLoginBeforeReadyAreReplayedOnceWithDebugSwitch() {
        AppActivity game = launch();
        openPage();
        // Initialization's debug switch is on while LogUtils is forced off. Logging that works
        // after the replay therefore shows that start passed the switch to LogUtils again.
        Initialization.setDebuggable(true);
        LogUtils.setDebug(false);
        // Forcing SdkBridge.ready to false makes the next create and showLogin calls be held back
        // instead of run.
        ReflectionHelpers.setStaticField(com.quanorix.SdkBridge.class, "ready", false);
        settle();
        server.getRequests().clear();

        // Before ready, both calls only set their pending flags and start no activity.
        Initialization.onActivityCreate(game);
        Initialization.showLogin(game);
        assertTrue(Initialization.isRunOnCreate);
        assertTrue(Initialization.isShowLogin);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Starting the module loader must replay the held calls: both flags clear, the page opens,
        // and onActivityCreate is reported exactly once.
        ModuleLoader.get(game).start();
        waitFor(() -> !Initialization.isShowLogin);
        assertFalse(Initialization.isRunOnCreate);
        assertNotNull(openPage());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        waitFor(() -> eventNames().contains("onActivityCreate"));
        assertEquals(1, eventNames().stream().filter("onActivityCreate"::equals).count());

        ShadowLog.clear();
        LogUtils.i("after replay");
        assertFalse(ShadowLog.getLogsForTag("LogUtils").isEmpty());
        // Turning the switch off through Initialization must silence LogUtils as well.
        Initialization.setDebuggable(false);
        ShadowLog.clear();
        LogUtils.i("switched off");
        assertTrue(ShadowLog.getLogsForTag("LogUtils").isEmpty());
    }

    @Test
    public void lifecycleReachesTheSdk() {
        // setup() runs create, start and resume. The wait for the ready flag and settle() let
        // launch traffic finish before the request list is cleared.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        waitFor(() -> ReflectionHelpers.<Boolean>getStaticField(com.quanorix.SdkBridge.class, "ready"));
        settle();
        server.getRequests().clear();
        // This sequence must yield onPause, onStop, onRestart and onResume; start adds no event of
        // its own, as the expected list below shows.
        controller.pause().stop().restart().start().resume();
        Configuration configuration = new Configuration();
        configuration.orientation = Configuration.ORIENTATION_LANDSCAPE;
        Initialization.onConfigurationChanged(configuration);
        // Each forwarded call becomes one event, so nine are expected in total.
        Initialization.onRequestPermissionsResult(7, new String[]{"android.permission.READ_PHONE_STATE"}, new int[]{0});
        controller.pause().stop().destroy();

        waitFor(() -> eventNames().size() >= 9);
        assertEquals(List.of("onPause", "onStop", "onRestart", "onResume", "onConfigurationChanged",
                "onRequestPermissionsResult", "onPause", "onStop", "onDestroy"), eventNames());
        // Index 5 is the sixth event, onRequestPermissionsResult. Its params must keep the request
        // code, the permission array and the grant results.
        assertTrue(server.getRequests().get(5)[1].contains("\"params\":{\"requestCode\":7,\"permissions\":[\"android.permission.READ_PHONE_STATE\"],\"grantResults\":[0]}"));
    }
}
