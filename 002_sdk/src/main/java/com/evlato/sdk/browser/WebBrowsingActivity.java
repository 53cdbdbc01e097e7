/*
 * Hosts a full-screen transparent WebView that loads the URL passed in the launch intent and
 * exposes PagePresenter to its scripts under the name kylin. onCreate builds the presenter, then
 * the web view, then loads the page, and any exception along the way closes the activity. An error
 * flag set by the error callbacks is read in onPageFinished, which reports success or failure to
 * the static PageListener and offers a reload dialog on failure. The presenter calls back through
 * the Contract.View methods to show or hide the progress bar and close the page.
 */
package com.evlato.sdk.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.evlato.sdk.base.BaseActivity;
import com.evlato.sdk.utils.DensityUtils;
import com.evlato.sdk.utils.LogUtils;
import com.evlato.sdk.utils.PrefsHelper;

public class WebBrowsingActivity extends BaseActivity implements Contract.View {

    public static final String KEY_WEB_TITLE = "webTitle";
    public static final String KEY_WEB_URL = "webUrl";
    private WebView mWebView;
    private String mWebUrl;
    private ProgressBar mPb;
    private Activity mContext;
    private PagePresenter mPresenter;
    /**
     * Static so start() can set it before the activity exists; each later start() replaces it.
     */
    private static PageListener mH5PageListener;
    private boolean isSuccess = false;
    /**
     * Set by the error callbacks during a load and cleared at the end of onPageFinished, so each
     * load is judged on its own.
     */
    private boolean isError = false;

    public void setPresenter(Object presenter) {
        setPresenter((Contract.Presenter) presenter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Any failure while building the page ends with finish() rather than a crash.
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            init();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void init() {
        // Order matters: initWebView registers mPresenter as the bridge, so the presenter must be
        // set first, and processUrl needs mWebView to exist.
        setPresenter(new PagePresenter(this, this));
        initWebView();
        processUrl();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        FrameLayout containerLayout = new FrameLayout(mContext);
        containerLayout.setBackgroundColor(Color.TRANSPARENT);
        containerLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The web view is centered with wrap-content width and full height; the progress bar is
        // added after it, so it draws on top.
        mWebView = new WebView(mContext);
        FrameLayout.LayoutParams webViewLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        webViewLp.gravity = Gravity.CENTER;
        containerLayout.addView(mWebView, webViewLp);

        FrameLayout.LayoutParams progressLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressLp.width = DensityUtils.dpToPx(mContext, 30);
        progressLp.height = DensityUtils.dpToPx(mContext, 30);
        mPb = new ProgressBar(mContext);
        progressLp.gravity = Gravity.CENTER;
        containerLayout.addView(mPb, progressLp);

        setContentView(containerLayout);

        mWebView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript is required for the bridge; DOM storage is on and caching is off, so each
        // load fetches fresh content.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebChromeClient(new WebChromeClient() {
            // Forwards page console output to logcat at error level, with the tag naming the
            // level. Other levels are dropped, and returning true marks every message as handled.
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    Log.e("JS-Error", consoleMessage.sourceId() + "(" + consoleMessage.lineNumber() + "):" + consoleMessage.message());
                } else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.WARNING) {
                    Log.e("JS-Warn", consoleMessage.sourceId() + "(" + consoleMessage.lineNumber() + "):" + consoleMessage.message());
                } else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.LOG) {
                    Log.e("JS-Log", consoleMessage.sourceId() + "(" + consoleMessage.lineNumber() + "):" + consoleMessage.message());
                }
                return true;
            }
        });
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Exposes the presenter's @JavascriptInterface methods to page scripts as the global
        // object kylin.
        mWebView.addJavascriptInterface(mPresenter, "kylin");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the opened site stays here, as its pages reach the kylin bridge; other
                // sites open in the browser.
                Uri target = Uri.parse(url);
                // A link with the same scheme and host-with-port as mWebUrl loads here. A change
                // in either one, such as http against https, goes to an external ACTION_VIEW
                // handler.
                Uri page = Uri.parse(mWebUrl);
                if (TextUtils.equals(target.getScheme(), page.getScheme()) && TextUtils.equals(target.getAuthority(), page.getAuthority())) {
                    return false;
                }
                startActivity(new Intent(Intent.ACTION_VIEW, target));
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The page is shown and success is reported only if no error was recorded since
                // the last finish.
                if (!isError) {
                    mWebView.setVisibility(View.VISIBLE);
                    isSuccess = true;
                    if (mH5PageListener != null) {
                        mH5PageListener.onSuccess();
                    }
                } else {
                    if (mH5PageListener != null) {
                        mH5PageListener.onFailure();
                    }
                    mWebView.setVisibility(View.GONE);
                    showDialog();
                }
                if (mPb != null) {
                    mPb.setVisibility(View.GONE);
                }
                // Resets the flag for the next load, including a reload from the dialog.
                isError = false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Sub-resource failures such as a broken image are ignored, so only the page
                // itself can fail the load.
                if (request.isForMainFrame()) {
                    isError = true;
                    isSuccess = false;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The older callback marks the load as failed without any main-frame check.
                isError = true;
                isSuccess = false;
            }
        });
    }

    /**
     * The dialog can't be dismissed without pressing ok. Ok reloads and shows the spinner again,
     * and the next onPageFinished decides the outcome anew.
     */
    private void showDialog() {
        new AlertDialog.Builder(mContext)
                .setMessage("Failed to load, please reload!")
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mWebView.reload();
                        mPb.setVisibility(View.VISIBLE);
                    }
                }).show().setCancelable(false);
    }

    private void processUrl() {
        // Kept in mWebUrl because shouldOverrideUrlLoading compares each navigation against it.
        mWebUrl = getIntent().getStringExtra(KEY_WEB_URL);
        mWebView.loadUrl(mWebUrl);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back only logs and super is not called, so the page closes only through the bridge or a
        // finished login.
        LogUtils.i("onBackPressed");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        mPresenter.handleActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onDestroy() {
        // Stops loading and turns off JavaScript before clearing and destroying the view, then
        // lets the base class finish teardown.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearHistory();
            mWebView.clearView();
            mWebView.removeAllViews();
            mWebView.destroy();
        }

        super.onDestroy();
    }

    public static void start(Context context, Bundle bundle, PageListener listener) {
        // The listener is stored before launch so the new activity can report page results to it.
        // The bundle should carry KEY_WEB_URL and may carry KEY_WEB_TITLE.
        mH5PageListener = listener;
        String activityClassName = PrefsHelper.getString(context, "0");
        // A class name stored in preferences under key 0 replaces this activity as the target. It
        // is resolved in the caller's own package, so that class must be declared there.
        if (TextUtils.isEmpty(activityClassName)) {
            Intent intent = new Intent(context, WebBrowsingActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else {
            ComponentName component = new ComponentName(context.getPackageName(), activityClassName);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setComponent(component);
            context.startActivity(intent);
        }
    }

    public String getWebTitle() {
        // Returns null when the launcher put no title in the bundle.
        return getIntent().getStringExtra(KEY_WEB_TITLE);
    }


    @Override
    public void showLoading() {
        mPb.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissLoading() {
        mPb.setVisibility(View.GONE);
    }


    public void execH5Function(final String func) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the web view's UI thread, so it can be called from any thread. func is
                // appended after a javascript: scheme, so passing foo(1) runs foo(1) in the loaded
                // page.
                mWebView.loadUrl("javascript:" + func);
            }
        });
    }

    @Override
    public void finishActivity() {
        // The presenter calls this on the main thread after a login, a registration or close.
        finish();
    }

    public void setPresenter(Contract.Presenter presenter) {
        mPresenter = (PagePresenter) presenter;
    }
}
