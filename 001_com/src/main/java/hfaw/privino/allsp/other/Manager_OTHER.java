/*
 * Starts a paid purchase through the IAppPay SDK for the item at SdkManager.dxIndexId and reports
 * the outcome to SdkManager and the analytics library. init must run first, because senddx reads
 * context, and that context must be an Activity. senddx signs an order built by getTransdata and
 * starts payment. The callback verifies the signature before calling SdkManager.onSuccess. A
 * failed check or any nonzero result code calls SdkManager.onFailure. Price and item values come
 * from the Sms_info arrays at the same index.
 */
package hfaw.privino.allsp.other;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.iapppay.sdk.main.IAppPayOrderUtils;
import com.tellabex.privino.sdk.SdkManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

public class Manager_OTHER
{
	public static Context context = null;
	public static void init()
	{
		context = SdkManager.context;
	}

	public static void pause() {
	}

	public static void resume()
	{
	}
	public static void SendDxThread()
	{
		// Each call starts another thread that prepares its own Looper and blocks in loop.
		SendDxThread thread = new SendDxThread();
		thread.start();
	}
	public static class SendDxThread extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			Looper.loop();
		}
	}
	public static void senddx()
	{
		// For dxIndexId 2 this logs "GOODS3P", and a verified success later logs "GOODS3S".
		MobclickAgent.onEvent(context, "GOODS"+(SdkManager.dxIndexId+1)+"P");
		
		//生成订单号
		final String cporderid = System.currentTimeMillis() + "";
		String transdata = "";
		
		// For example, dxIndexId 0 gives ware id 1 and price 6.0 from SmsMoney_d[0].
		transdata = getTransdata( SdkManager.dxIndexId +1, IAppPaySDKConfig.APP_NAME, Sms_info.SmsMoney_d[SdkManager.dxIndexId],cporderid);
		IPayResultCallback  callback = new IPayResultCallback(){
			@Override
			public void onPayResult(int resultCode, String signValue, String resultInfo) {
				switch(resultCode){
				case 0:
					//交易成功
					if(!IAppPayOrderUtils.checkPayResult(signValue, IAppPaySDKConfig.PLATP_KEY ))//验签
					{
						SdkManager.onFailure();
						break;
					}
					SdkManager.onSuccess(1);
					MobclickAgent.onEvent(context, "GOODS"+(SdkManager.dxIndexId+1)+"S");
					// The item argument is the numeric SmsName_d entry, for example 1 for index 0.
					UMGameAgent.pay(Sms_info.SmsMoney_d[SdkManager.dxIndexId], Sms_info.SmsName_d[SdkManager.dxIndexId],35);
					break;
				default:
					//交易失败
					SdkManager.onFailure();
					break;
				}
			}
		};
		// Throws ClassCastException if SdkManager.context is not an Activity.
		IAppPay.startPay((Activity)context,transdata,callback);
	}
	
	/*
	 * 生成 SDK 支付使用的 transdata
	 * @param waresid   商品代码
	 * @param appuserid 应用用户ID
	 * */
	public static String getTransdata(int waresid,String appuserid,double price,String cporderid)
	{
		IAppPayOrderUtils orderUtils = new IAppPayOrderUtils();
		orderUtils.setAppid(IAppPaySDKConfig.APP_ID);
		orderUtils.setWaresid(waresid);
		orderUtils.setCporderid(cporderid);
		orderUtils.setPrice(price);
		orderUtils.setAppuserid(appuserid);
		//用私钥签名后得到 transdata
		String transdata = orderUtils.getTransdata(IAppPaySDKConfig.APPV_KEY);  
		return transdata;
	}
}
