/*
 * Hosts the Cocos2d-x game surface and ties the SdkManager, IAppPay and Initialization SDKs to the
 * activity lifecycle. onCreate stores the activity and package name in static fields, starts
 * SdkManager and IAppPay, and hides the system bars. It then registers the activity with
 * Initialization, installs a login listener and asks for the login screen, in that order. The
 * later lifecycle callbacks call super first and then forward to the SDKs. Two static methods give
 * outside callers the stored activity and the SDK exit dialog.
 */
package com.privino.hmbb3000;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.iapppay.sdk.main.IAppPay;
import com.quanorix.Initialization;
import com.quanorix.LoginListener;
import com.tellabex.privino.sdk.SdkManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity{
	/**
	 * Set in onCreate and null before it; rtnActivity returns this value.
	 */
	public static AppActivity instance = null;
	public static String packageName = null;

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// RGB565 without alpha, 16-bit depth and 8-bit stencil.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppActivity.instance = this;
		packageName = getPackageName();

		SdkManager.sdk_init();

		IAppPay.init(this, 0, "YOUR_IAPPPAY_APP_ID");

		hideNavigation();// 隐藏系统按钮
		// Must run before showLogin, because Initialization keeps this activity and its ready
		// callback needs it to replay a deferred create or login.
		Initialization.onActivityCreate(instance);
		// Setup login listener.
		Initialization.setLoginListener(new LoginListener() {
			@Override
			public void onLoginSuccess(final String mode, final String accountNameOrEmail, final int accountType, final String openId, final String accessToken) {
			}

			@Override
			public void onLogoutSuccess() {
			}

			@Override
			public void onError(final int code, final String message) {
			}
		});

		Initialization.showLogin(instance);
	}

	public static Object rtnActivity() {
		return AppActivity.instance;
	}

	@Override
	protected void onResume() {
		super.onResume();

		SdkManager.resume();
		Initialization.onActivityResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Initialization.onActivityRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();

		SdkManager.pause();
		Initialization.onActivityPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Initialization.onActivityStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Initialization.onActivityDestroy();
	}

	public static void callGameExit() {
		SdkManager.exitGameDialog();
	}

	@SuppressLint("InlinedApi")
	protected void hideNavigation() {
		// From API 12 to 15 (strictly above HONEYCOMB, below JELLY_BEAN) only the navigation bar
		// is hidden. API 16 and up get sticky immersive fullscreen, and API 11 or lower is left
		// unchanged.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			View v = this.getWindow().getDecorView();
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			View decorView = getWindow().getDecorView();
			// Hide the status bar and the navigation bar in sticky immersive mode.
			int defaultUI = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			decorView.setSystemUiVisibility(defaultUI);
		}
	}

}
