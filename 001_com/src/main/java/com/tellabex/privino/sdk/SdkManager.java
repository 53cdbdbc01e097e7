/*
 * Static glue between the game's native side and the payment and UMeng SDKs. sdk_init must run
 * first, because it captures the current activity as context. buy then records the chosen billing
 * point, so the later success or failure toast can name it.
 */
package com.tellabex.privino.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.privino.hmbb3000.AppActivity;

import hfaw.privino.allsp.other.Manager_OTHER;
import hfaw.privino.allsp.other.Sms_info;

/**
 * The game's entry to payment, analytics and the exit dialog; the game's native half calls these
 * static methods.
 */
public class SdkManager {
	/**
	 * Holds the activity from AppActivity.rtnActivity(); buy and exitGameDialog cast it to
	 * Activity to reach the UI thread.
	 */
	public static Context context = null;
	/* 当前购买的计费点 (Sms_info 的下标) */
	public static int dxIndexId = 0;

	public static void sdk_init()
	{
		context = (Context) AppActivity.rtnActivity();
		Manager_OTHER.init();
		UMengSDK.init();
	}

	public static void resume()
	{
		Manager_OTHER.resume();
		UMengSDK.onResume();
	}

	public static void pause()
	{
		Manager_OTHER.pause();
		UMengSDK.onPause();
	}

	/* 购买第 index 个计费点 (0-8) */
	public static void buy(final int index)
	{
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Set on the UI thread right before senddx, so onSuccess and onFailure read the
				// index of the latest purchase.
				dxIndexId = index;
				Manager_OTHER.senddx();
			}
		});
	}

	public static void onSuccess(int result)
	{
		Toast.makeText(context, Sms_info.SmsName[dxIndexId] + " 购买成功", Toast.LENGTH_SHORT).show();
	}

	public static void onFailure()
	{
		Toast.makeText(context, Sms_info.SmsName[dxIndexId] + " 购买失败", Toast.LENGTH_SHORT).show();
	}

	public static void exitGameDialog()
	{
		final Activity activity = (Activity) context;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity)
						.setMessage("确定退出游戏吗？")
						.setPositiveButton("退出", new DialogInterface.OnClickListener() {
							// Confirming reports the exit to UMeng before finishing the activity;
							// cancelling just closes the dialog.
							@Override
							public void onClick(DialogInterface dialog, int which) {
								UMengSDK.onExit();
								activity.finish();
							}
						})
						.setNegativeButton("取消", null)
						.show();
			}
		});
	}
}
