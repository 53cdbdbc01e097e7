/*
 * Holds the payment SDK app id, the platform key used to verify results, the app key used to sign
 * orders, the app name and nine ware ids.
 */
package hfaw.privino.allsp.other;

public class IAppPaySDKConfig
{
	/*爱贝 APP_ID */	
	public static final String APP_ID = "YOUR_IAPPPAY_APP_ID";

	/*平台公钥*/	
	public static final String PLATP_KEY = "YOUR_IAPPPAY_PLATFORM_PUBLIC_KEY";
	
	/*应用私钥*/
	public static final String APPV_KEY = "YOUR_IAPPPAY_APP_PRIVATE_KEY";
	
	/**
	 * Manager_OTHER sends this value as appuserid, and it computes ware ids as dxIndexId + 1
	 * rather than reading these constants.
	 */
	public static final String APP_NAME = "海绵宝宝官方正版";
	/*
	 * 商品编号
	*/
	public static final int WARES_ID_1 = 1;
	public static final int WARES_ID_2 = 2;
	public static final int WARES_ID_3 = 3;
	public static final int WARES_ID_4 = 4;
	public static final int WARES_ID_5 = 5;
	public static final int WARES_ID_6 = 6;
	public static final int WARES_ID_7 = 7;
	public static final int WARES_ID_8 = 8;
	public static final int WARES_ID_9 = 9;
	

}
