/*
 * Robolectric tests that drive the account flows end to end through the user-center page's
 * JavaScript bridge and Initialization. Each test checks the requests the account server received,
 * the lines the recording LoginListener heard, and the JSON the SDK stored under the oauth
 * preference. Helpers launch the app, open the page and read the stored accounts.
 * restartWithStoredGuest edits the stored token and restarts the app to exercise the start-up
 * login check.
 */
package com.privino.hmbb3000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;

import com.evlato.sdk.account.AccountManager;
import com.evlato.sdk.browser.PagePresenter;
import com.evlato.sdk.browser.WebBrowsingActivity;
import com.evlato.sdk.utils.PrefsHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanorix.Initialization;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Jobs 3 to 8: guest login, auto-login, platform login, saved accounts, page helpers, logout.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Set by startOnPage so tests can check that a login finishes the page.
     */
    private WebBrowsingActivity page;

    /**
     * Installs the recorder after launch, then opens the page the app last started and returns its
     * kylin bridge.
     */
    private PagePresenter startOnPage() {
        launch();
        Initialization.setLoginListener(recorder);
        page = openPage();
        return kylin(page);
    }

    /**
     * Parses the whole stored oauth preference afresh on every call, so reads after a sign-in see
     * the latest saved state.
     */
    private JsonObject oauth() {
        return JsonParser.parseString(PrefsHelper.getString(app, "oauth")).getAsJsonObject();
    }

    private JsonObject guest() {
        return oauth().getAsJsonArray("guestAccounts").get(0).getAsJsonObject();
    }

    /**
     * Waits until the recorder hears anything, which may be an error rather than a login; callers
     * assert the line.
     */
    private PagePresenter signInAsGuest() {
        PagePresenter kylin = startOnPage();
        kylin.onGuestSign();
        waitFor(() -> !heard.isEmpty());
        return kylin;
    }

    /**
     * Builds the platform reply for a user. For u1 it gives password pw-u1, token tok-u1, nickname
     * "Nick u1" and a 3600-second expiry, values the tests later expect back.
     */
    private static String platformJson(String userId, String username) {
        return "{\"username\":\"" + username + "\",\"userId\":\"" + userId + "\",\"password\":\"pw-" + userId
                + "\",\"token\":\"tok-" + userId + "\",\"refreshToken\":\"r\",\"nickname\":\"Nick " + userId
                + "\",\"extraInfo\":\"\",\"expiresIn\":3600}";
    }

    @Test
    public void guestRegistersThenReusesLiveOrExpiredToken() {
        // The first sign-in, with no stored guest, registers one.
        PagePresenter kylin = signInAsGuest();
        assertEquals("/v2/register_anonymous", lastAccountPath());
        String openId = guest().get("openId").getAsString();
        String token = guest().get("accessToken").getAsString();
        assertEquals("guest", oauth().get("accountType").getAsString());
        // The nickname is Guest, a space and digits, and the account type is 1; openId and token
        // must match what was saved.
        assertTrue(heard.get(0).matches("login guest Guest \\d+ 1 " + openId + " " + token));
        assertTrue(page.isFinishing());

        heard.clear();
        // A second sign-in while the token is still valid only fetches the open id and keeps the
        // same token.
        kylin.onGuestSign();
        waitFor(() -> !heard.isEmpty());
        assertEquals("/v2/get_open_id", lastAccountPath());
        assertTrue(heard.get(0).matches("login guest Guest \\d+ 1 " + openId + " " + token));

        heard.clear();
        // Setting the survival time to the current second makes the stored token count as expired.
        // The next sign-in then logs in anonymously again: it keeps the openId but gets a new
        // token whose survival time lies more than 7000 seconds ahead.
        PrefsHelper.putLong(app, "TOKEN_SURVIVAL_TIME", System.currentTimeMillis() / 1000L);
        kylin.onGuestSign();
        waitFor(() -> !heard.isEmpty());
        assertEquals("/v2/login_anonymous", lastAccountPath());
        assertEquals(openId, guest().get("openId").getAsString());
        assertFalse(token.equals(guest().get("accessToken").getAsString()));
        assertTrue(PrefsHelper.getLong(app, "TOKEN_SURVIVAL_TIME") > System.currentTimeMillis() / 1000L + 7000);
    }

    /**
     * Skips /v2/event requests so only account calls count; returns null when the server saw none.
     */
    private static String lastAccountPath() {
        String last = null;
        for (String[] request : server.getRequests()) {
            if (!request[0].equals("/v2/event")) {
                last = request[0];
            }
        }
        return last;
    }

    /** What Initialization.mainHandler handled, as it logs it (the game's listener is set at start). */
    private static List<String> handled() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LogUtils")) {
            if (item.msg.matches("LOGIN_SUCCESS|LOGOUT_SUCCESS|ERROR")) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    /**
     * Swaps the saved token text inside the stored JSON, then clears pending activity starts and
     * the log, so that openPage and handled see only what the restart produces.
     */
    private void restartWithStoredGuest(String token) {
        PrefsHelper.putString(app, "oauth", PrefsHelper.getString(app, "oauth").replace(guest().get("accessToken").getAsString(), token));
        shadowOf(app).clearNextStartedActivities();
        ShadowLog.clear();
        restart();
    }

    @Test
    public void storedLiveLoginSignsInAtStartWithoutPage() {
        signInAsGuest();
        restartWithStoredGuest(guest().get("accessToken").getAsString());
        waitFor(() -> !handled().isEmpty());
        assertEquals("/v2/get_open_id", lastAccountPath());
        assertEquals(List.of("LOGIN_SUCCESS"), handled());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void refusedCheckAtStartLogsOutAndReopensUserCenter() {
        signInAsGuest();
        String openId = guest().get("openId").getAsString();
        restartWithStoredGuest("revoked");
        waitFor(() -> handled().size() >= 2);
        assertEquals(List.of("ERROR", "LOGOUT_SUCCESS"), handled());
        assertEquals(openId, guest().get("openId").getAsString());
        assertFalse(guest().has("accessToken"));
        assertNotNull(openPage());
    }

    @Test
    public void refusedCheckForSingleLoginGuestLogsInAnonymouslyAgain() {
        signInAsGuest();
        String openId = guest().get("openId").getAsString();
        PrefsHelper.putString(app, "single", "1");
        restartWithStoredGuest("revoked");
        waitFor(() -> handled().contains("LOGIN_SUCCESS"));
        assertEquals("/v2/login_anonymous", lastAccountPath());
        assertEquals(openId, guest().get("openId").getAsString());
        assertFalse("revoked".equals(guest().get("accessToken").getAsString()));
    }

    @Test
    public void platformLoginsAreStoredMostRecentFirstOncePerOpenId() {
        PagePresenter kylin = startOnPage();
        kylin.onLoginSuccess(platformJson("u1", "alice"));
        waitFor(() -> !heard.isEmpty());
        assertEquals("login jinke Nick u1 2 u1 tok-u1", heard.get(0));
        assertTrue(page.isFinishing());

        kylin.onRegisterSuccess(platformJson("u2", "bob"));
        kylin.onLoginSuccess(platformJson("u1", "alice"));
        waitFor(() -> heard.size() >= 3);
        JsonArray accounts = oauth().getAsJsonArray("platformAccounts");
        assertEquals(2, accounts.size());
        assertEquals("u1", accounts.get(0).getAsJsonObject().get("openId").getAsString());
        assertEquals("u2", accounts.get(1).getAsJsonObject().get("openId").getAsString());
        assertTrue(PrefsHelper.getLong(app, "TOKEN_SURVIVAL_TIME") > System.currentTimeMillis() / 1000L + 3500);
    }

    @Test
    public void savedAccountsListRenameDeleteAndInfo() throws Exception {
        PagePresenter kylin = startOnPage();
        kylin.onLoginSuccess(platformJson("u1", "alice"));
        kylin.onLoginSuccess(platformJson("u2", "bob"));
        waitFor(() -> heard.size() >= 2);

        JsonArray list = JsonParser.parseString(kylin.getUserlist()).getAsJsonArray();
        assertEquals("u2", list.get(0).getAsJsonObject().get("openId").getAsString());
        assertEquals("bob", AccountManager.cipher.decrypt(list.get(0).getAsJsonObject().get("cipherText").getAsString()));
        assertEquals("alice", AccountManager.cipher.decrypt(list.get(1).getAsJsonObject().get("cipherText").getAsString()));

        JsonObject info = JsonParser.parseString(kylin.getUserInfo()).getAsJsonObject();
        assertEquals("u2", info.get("openId").getAsString());
        assertEquals("tok-u2", info.get("accessToken").getAsString());

        kylin.updatePassword("{\"openId\":\"u1\",\"cipherText\":\"" + AccountManager.cipher.encrypt("alice2") + "\"}");
        kylin.updatePassword("{\"openId\":\"u2\",\"cipherText\":\"not a cipher text\"}");
        JsonArray accounts = oauth().getAsJsonArray("platformAccounts");
        // Index 1 is u1 because u2 logged in last.
        assertEquals("alice2", accounts.get(1).getAsJsonObject().get("userName").getAsString());
        assertEquals("bob", accounts.get(0).getAsJsonObject().get("userName").getAsString());

        kylin.deleteUser("u2");
        assertEquals(1, oauth().getAsJsonArray("platformAccounts").size());
        kylin.deleteUser("u1");
        assertEquals("", oauth().get("accountType").getAsString());
    }

    @Test
    public void pageHelpersSignDescribeCloseAndLogOut() throws Exception {
        PagePresenter kylin = startOnPage();

        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("YOUR_SDK_SIGN_KEY".getBytes("UTF-8"), "HmacSHA256"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal("YOUR_SDK_SIGN_PREFIXn1".getBytes("UTF-8")));
        assertEquals(expected, kylin.getSignature("n1"));
        assertEquals("https://api.sdkhost.example", kylin.getHost());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        JsonObject device = JsonParser.parseString(kylin.getDeviceInfo()).getAsJsonObject();
        assertEquals("a1b2c3", device.get("deviceId").getAsString());
        assertEquals(Build.MODEL, device.get("deviceModel").getAsString());

        kylin.close();
        waitFor(page::isFinishing);

        // The bridge still works after close, so a guest sign-in followed by onLogoutSuccess
        // yields a logout and drops the stored token.
        kylin.onGuestSign();
        waitFor(() -> !heard.isEmpty());
        heard.clear();
        kylin.onLogoutSuccess();
        waitFor(() -> !heard.isEmpty());
        assertEquals("logout", heard.get(0));
        assertFalse(guest().has("accessToken"));
    }

    @Test
    public void logoutGoesThroughServerAndKeepsLoginOnError() {
        signInAsGuest();
        String token = guest().get("accessToken").getAsString();
        heard.clear();

        AccountManager.setAccessToken("unknown");
        Initialization.logout();
        waitFor(() -> !heard.isEmpty());
        assertTrue(heard.get(0).startsWith("error 401 "));
        assertEquals(token, guest().get("accessToken").getAsString());

        heard.clear();
        AccountManager.setAccessToken(token);
        Initialization.logout();
        waitFor(() -> !heard.isEmpty());
        assertEquals("/v2/logout", lastAccountPath());
        assertEquals("logout", heard.get(0));
        assertFalse(guest().has("accessToken"));
    }
}
