/*
 * Holds the app ids and the key used for QQ and WeChat sharing as mutable static fields, with
 * setters that overwrite each one at runtime.
 */
package cn.taldeno.core.sop;

public class Constants {
	public static String QQ_APP_ID;
	public static String QQ_APP_KEY;
	public static String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	
	public static void setQQ_APP_ID_Direct( String qQ_APP_ID){
		QQ_APP_ID = qQ_APP_ID;
	}
	public static void setQQ_APP_KEY_Direct( String qQ_APP_KEY){
		QQ_APP_KEY = qQ_APP_KEY;
	}
	public static void setWEIXIN_APP_ID_Direct(String wEIXIN_APP_ID){
		WEIXIN_APP_ID = wEIXIN_APP_ID;
	}
	
}
