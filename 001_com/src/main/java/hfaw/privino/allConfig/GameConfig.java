/*
 * Holds one compile-time flag, set to true, for UMeng analytics.
 */
package hfaw.privino.allConfig;

public class GameConfig
{
	/* 友盟统计开关 */
	public static final boolean isUMengSdkEnabled = true;
}
