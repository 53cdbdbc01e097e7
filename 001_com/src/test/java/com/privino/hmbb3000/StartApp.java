/*
 * Launches the app once under Robolectric against the test server and prints what is in front.
 * When the user-center page opened, it also prints the page's last loaded URL and its bridge
 * object. It then prints any showing dialog and the latest toast. It asserts nothing:
 * awaitRequests(2) only holds the run until two requests have reached the server.
 */
package com.privino.hmbb3000;

import android.app.AlertDialog;
import android.webkit.WebView;

import com.evlato.sdk.browser.WebBrowsingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher would, under Robolectric, with the stand-in account server, and
 * prints what the screen shows. Not part of the test run: see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        System.out.println("account server: " + server.getUrl());
        AppActivity game = launch();
        // openPage gives null when no page activity was started, in which case the game activity
        // is reported instead.
        WebBrowsingActivity page = openPage();
        System.out.println("in front: " + (page != null ? page.getClass().getName() : game.getClass().getName()));
        if (page != null) {
            WebView webView = webView(page);
            System.out.println("user center loaded: " + shadowOf(webView).getLastLoadedUrl());
            System.out.println("JavaScript bridge 'kylin': " + kylin(page));
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getMessage());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        awaitRequests(2);
    }
}
