/*
 * Holds the broadcast action strings that senders and receivers across the app compare against.
 * They are mutable static fields so that one call can give them an app-specific prefix.
 */
package cn.taldeno.core.action;

public class ActionTag {
    public static String INTENT_ACTION_CHANGE_TAB = "com.house365.core.action.CHANGE_TAB";
    public static String INTENT_ACTION_LOGGED_OUT = "com.house365.core.action.LOGGED_OUT";
    public static String INTENT_ACTION_LOGGED_OUT_ACCOUNT = "com.house365.core.action.LOGGED_OUT_ACCOUNT";
    public static String INTENT_ACTION_LOGGED_IN = "com.house365.core.action.LOGGED_IN";
    public static String INTENT_ACTION_CHANGE_CITY = "com.house365.core.action.CHANGE_CITY";
    public static String INTENT_ACTION_CAPTURE_FINISH = "com.house365.core.action.CAPTURE_FINISH";
    public static String INTENT_ACTION_REFRESH_USER_INFO = "com.house365.core.action.REFRESH_USER_INFO";
    public static String INTENT_ACTION_WEIXIN = "com.tencent.mm";//微信包名
    /**
     * Rebuilds each action from its fixed suffix, so a second call replaces the prefix instead of
     * stacking it; tag "a" makes each value "a." followed by its default string. The package-name
     * field is left unchanged. Run this before any IntentFilter reads these fields, because
     * filters built earlier keep the old string.
     */
    public static void initTags(String tag){
        ActionTag.INTENT_ACTION_CHANGE_TAB = tag + ".com.house365.core.action.CHANGE_TAB";
        ActionTag.INTENT_ACTION_LOGGED_OUT = tag + ".com.house365.core.action.LOGGED_OUT";
        ActionTag.INTENT_ACTION_LOGGED_OUT_ACCOUNT = tag + ".com.house365.core.action.LOGGED_OUT_ACCOUNT";
        ActionTag.INTENT_ACTION_LOGGED_IN = tag + ".com.house365.core.action.LOGGED_IN";
        ActionTag.INTENT_ACTION_CHANGE_CITY = tag + ".com.house365.core.action.CHANGE_CITY";
        ActionTag.INTENT_ACTION_CAPTURE_FINISH = tag + ".com.house365.core.action.CAPTURE_FINISH";
        ActionTag.INTENT_ACTION_REFRESH_USER_INFO = tag + ".com.house365.core.action.REFRESH_USER_INFO";
    }
}
