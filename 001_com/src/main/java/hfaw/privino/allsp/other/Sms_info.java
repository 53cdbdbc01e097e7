/*
 * Parallel tables for nine items, all indexed by SdkManager.dxIndexId from 0 to 8. Each price
 * appears as a string, a double in yuan and an int in fen, so changing an item means editing every
 * array at that index.
 */
package hfaw.privino.allsp.other;

public class Sms_info
{	
	public static final String[] SmsCode={ 
		"001","002","003","004","005","006","007","008","009",
		};
	public static final String[] SmsMoney={ 
		"6.00","20.00","2.00","4.00","8.00","2.00","4.00","10.00","10.00",
		};
	public static final double[] SmsMoney_d={
		6,20,2,4,8,2,4,10.00,10.00,
		};
	
	//单位是分
	public static final int[] SmsMoney_i={ 
		600,2000,200,400,800,200,400,1000,1000,
		};
	
	public static final double[] SmsName_d={ 
		1,2,3,4,5,
		6,7,
		8,9};
	
	public static final String[] SmsName={ 
		"首冲礼包","限时礼包","2888金币","6888金币","15888金币",
		"20钻石","60钻石",
		"200钻石","90体力"};
	//友盟计费点名称
	public static final String[] UM_name={ 
		"首冲礼包","限时礼包","2888金币","6888金币","15888金币",
		"20钻石","60钻石",
		"200钻石","90体力"};
}
