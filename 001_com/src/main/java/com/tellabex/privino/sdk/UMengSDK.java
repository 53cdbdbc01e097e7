/*
 * Wraps the analytics library's start, pause, resume and exit calls, all gated by
 * GameConfig.isUMengSdkEnabled and all using the shared SdkManager.context. It also builds a JSON
 * string of device identifiers. init must run before the pause and resume calls. When the flag is
 * off, every lifecycle method does nothing, so onExit then leaves the process running.
 */
package com.tellabex.privino.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;

import hfaw.privino.allConfig.GameConfig;

public class UMengSDK {
	public static void init()
	{
		if(GameConfig.isUMengSdkEnabled)
		{
		    // The scenario type is set first, then the common configure call, then the game agent.
		    MobclickAgent.setScenarioType(SdkManager.context, MobclickAgent.EScenarioType.E_UM_GAME);
		    UMConfigure.init(SdkManager.context, UMConfigure.DEVICE_TYPE_PHONE,null);
		    UMGameAgent.init(SdkManager.context);
		}
	}

	public static void onPause(){
		if(GameConfig.isUMengSdkEnabled)
		{
			UMGameAgent.onPause(SdkManager.context);
			MobclickAgent.onPause(SdkManager.context);
		}
	}
	public static void onResume(){
		if(GameConfig.isUMengSdkEnabled)
		{
			UMGameAgent.onResume(SdkManager.context);
			MobclickAgent.onResume(SdkManager.context);
		}
	}
	public static void onExit(){
		if(GameConfig.isUMengSdkEnabled)
		{
			MobclickAgent.onKillProcess(SdkManager.context);
			// The process is killed only after onKillProcess has been recorded, and control never
			// returns from this call.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	public static void UMSucc(int ChannelID)
	{
	}
	public interface Channels
	{
		public static final int APPSTORE = 1;
		public static final int ZHI_FU_BAO = 2;
		public static final int WANG_YIN = 3;
		public static final int CAI_FU_TONG = 4;
		public static final int YI_DONG = 5;
		public static final int LIAN_TONG = 6;
		public static final int DIAN_XIN = 7;
		public static final int PAYPAL = 8;
		public static final int QIPA = 21;
		public static final int QIPASDK = 22;
	}	public static String getDeviceInfo(Context context) {   
		 try{   
		     org.json.JSONObject json = new org.json.JSONObject();   
		     android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);   
		      
		    String device_id = null;
		    try {
		        // Without phone-state permission this throws SecurityException, which is caught so
		        // device_id stays null and the fallbacks below take over.
		        device_id = tm.getDeviceId();
		    } catch (SecurityException e) {
		        e.printStackTrace();
		    }
		      
		    android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE);   
		  // If the Wi-Fi service or its connection info is null, the exception reaches the outer
		  // catch and the method returns null.
		  String mac = wifi.getConnectionInfo().getMacAddress();   
		  json.put("mac", mac);   
		  
		      // 无设备号时依次退回到 MAC 地址和 ANDROID_ID
		      if( TextUtils.isEmpty(device_id) ){   
		       device_id = mac;   
		      }   
		  
		      // This check runs whether or not the MAC was used, so a missing device id and an
		      // empty MAC end with ANDROID_ID.
		      if( TextUtils.isEmpty(device_id) ){   
		          device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);   
		      }   
		       
		   json.put("device_id", device_id);   
		  
		   return json.toString();   
		   }catch(Exception e){   
		    e.printStackTrace();   
		   }   
		  return null;   
		} 
}
