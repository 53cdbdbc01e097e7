/*
 * Robolectric tests that drive the game's calls into the SDK after launch() and check what leaves
 * the app: event requests recorded by the shared test server, purchase toasts, session
 * preferences, the exit dialog and the device-info JSON. Requests go out on a background executor,
 * and their answers are posted to the main looper, so each test polls with waitFor until that work
 * has landed. Each recorded request holds its path at index 0 and its body at index 1. awaitEvents
 * uses that layout to pick out the /v2/event bodies.
 */
package com.privino.hmbb3000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.iapppay.sdk.main.IAppPay;
import com.quanorix.Initialization;
import com.tellabex.privino.sdk.SdkManager;
import com.tellabex.privino.sdk.UMengSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 11 and 13 to 16: event tracking, purchase, UMeng session, exit dialog, device info.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest extends AppTestBase {

    /**
     * Blocks until at least n event requests are recorded, then parses every one in arrival order.
     * It returns all of them, so with n=3 and four recorded events the list has four entries.
     */
    private static List<JsonObject> awaitEvents(int n) {
        List<JsonObject> events = new ArrayList<>();
        waitFor(() -> server.getRequests().stream().filter(r -> r[0].equals("/v2/event")).count() >= n);
        for (String[] request : server.getRequests()) {
            if (request[0].equals("/v2/event")) {
                events.add(JsonParser.parseString(request[1]).getAsJsonObject());
            }
        }
        return events;
    }

    @Test
    public void gameCallsAreReportedWithTheirValuesInOrder() {
        launch();
        // Clearing drops the activation and init requests made during launch, so event index 0 is
        // the first call below.
        server.getRequests().clear();
        Initialization.stepStart(3, "s1", 7);
        // The thirteen positional arguments must come out as thirteen named params in exactly this
        // order. TrackSDK.track builds its params as a LinkedHashMap, and Gson writes that map in
        // insertion order.
        Initialization.alterCurrency(1, "o1", "srv", 100, "gs", 6, 2, 3, 4, 5, "999", 1700, "app");
        // The values are passed as Object, and the expected JSON keeps "5" quoted, so no number
        // conversion happens on the way.
        Initialization.postEvent(2, (Object) "o2", (Object) "5");

        List<JsonObject> events = awaitEvents(3);
        assertEquals("stepStart", events.get(0).get("name").getAsString());
        // Comparing the serialized params as one string also pins the key order and the number
        // formatting.
        assertEquals("{\"gameId\":3,\"serverName\":\"s1\",\"level\":7}", events.get(0).get("params").toString());
        assertEquals("{\"gameId\":1,\"orderId\":\"o1\",\"serverId\":\"srv\",\"currencyAmount\":100,\"gameServerId\":\"gs\","
                + "\"rmb\":6,\"receiveCashLevel\":2,\"vipLevel\":3,\"modifyCount\":4,\"guildLevel\":5,\"coinBalance\":\"999\","
                + "\"modifyTime\":1700,\"appId\":\"app\"}", events.get(1).get("params").toString());
        assertEquals("postEvent", events.get(2).get("name").getAsString());
        assertEquals("{\"gameId\":2,\"orderId\":\"o2\",\"receiveCashLevel\":\"5\"}", events.get(2).get("params").toString());
        // Only the presence of a signature is checked, not its value.
        assertFalse(events.get(2).get("sign").getAsString().isEmpty());
    }

    @Test
    public void purchaseFailsUnpaidAndWithUnverifiedSignature() {
        launch();
        // Index 0, with the payment stub answering unpaid, must end in the failure toast that
        // names that item.
        SdkManager.buy(0);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("首冲礼包 购买失败", ShadowToast.getTextOfLatestToast());

        // Even with the payment reported as paid, the purchase for index 8 must still end in a
        // failure toast. The finally block turns the paid answer off again so later tests see
        // unpaid.
        IAppPay.answerPaid(true);
        try {
            SdkManager.buy(8);
            waitFor(() -> ShadowToast.shownToastCount() >= 2);
        } finally {
            IAppPay.answerPaid(false);
        }
        // dxIndexId holds the last index passed to buy.
        assertEquals(8, SdkManager.dxIndexId);
        assertEquals("90体力 购买失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void umengSessionStartsAndPauses() {
        launch();
        Context app = RuntimeEnvironment.getApplication();
        // Launch must have written the app key into this preferences file.
        assertEquals("YOUR_UMENG_APPKEY", app.getSharedPreferences("umeng_common_config", Context.MODE_PRIVATE).getString("appkey", null));
        SharedPreferences session = app.getSharedPreferences("umeng_general_config", Context.MODE_PRIVATE);
        waitFor(() -> session.contains("session_id"));
        SdkManager.pause();
        // With Long.MAX_VALUE as the default, the condition holds only once a start time is stored
        // and the end time has reached it.
        waitFor(() -> session.getLong("session_end_time", 0) >= session.getLong("session_start_time", Long.MAX_VALUE));
    }

    @Test
    public void exitDialogCancelKeepsTheGameConfirmExits() {
        AppActivity game = launch();
        // In the first round, cancelling must leave the activity running and the process alive.
        AppActivity.callGameExit();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(game.isFinishing());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        AppActivity.callGameExit();
        // Waits on isShowing rather than on non-null, because a dialog from the first round is
        // still returned as the latest one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(game::isFinishing);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // Resets the recorded kill so that later tests in the same run do not see it.
        ShadowProcess.clearKilledProcesses();
    }

    @Test
    public void deviceInfoFallsBackFromDeviceIdToMac() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Grants the phone-state permission so the telephony device id can be read; the fake id
        // must then come back as device_id.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("8675309");
        org.json.JSONObject info = new org.json.JSONObject(UMengSDK.getDeviceInfo(app));
        assertEquals("8675309", info.getString("device_id"));

        // With no device id, device_id must equal the mac field of the same JSON.
        shadowOf(telephony).setDeviceId(null);
        info = new org.json.JSONObject(UMengSDK.getDeviceInfo(app));
        assertEquals(info.getString("mac"), info.getString("device_id"));
    }
}
