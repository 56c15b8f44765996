/*
 * Defines the action strings the app sends and listens for as broadcasts, plus a few integer codes
 * for choosing or returning a photo. A sender and its receivers only meet when both use the same
 * constant, because Android matches an intent action by its exact string. Changing a value here
 * changes it for every user of that constant at once.
 */
package com.lanvano.assistant.constant;

public class ActionCode {
    /**
     * Equals the platform's boot-completed action, so a receiver filtered on it runs after the
     * device finishes starting up.
     */
    public static final String ACTION_SYS_BOOT="android.intent.action.BOOT_COMPLETED";
    
    public static final String ACTION_USER_REFRESH = "com.fangya.action.refresh_user.sell";
    public static final String ACTION_USER_LOGOUT_REFRESH = "com.fangya.action.refresh_user.logout.sell";
    public static final String ACTION_CARD_LIST_REFRESH = "com.fangya.action.refresh_card_list.sell";
    public static final String ACTION_APPLY_LOAD_COMMPLETE = "com.fangya.action.apply_load_compelte.sell";
    
	
    
    public static final String ACTION_IM_SYNC_TASK_COMPLETE = "com.fangya.action.im_sync_task_complete.sell";
    public static final String ACTION_IM_USER_REFRESH = "com.fangya.action.refresh_im_user.sell";
	public static final String ACTION_IM_GROUP_REFRESH = "com.fangya.action.refresh_im_group.sell";
	public static final String ACTION_IM_GROUP_INFO_CHANGE = "com.fangya.action.im_group_info_change.sell";
	public static final String ACTION_CUSTOMER_REFRESH = "com.fangya.action.refresh_customer.sell";//客户列表更新
	public static final String ACTION_CUSTOMER_DETAIL_REFRESH = "com.fangya.action.refresh_customer_DETAIL.sell";//客户列表详情更新
	public static final String ACTION_HOUSE_DETAIL_REFRESH = "com.fangya.action.refresh_house_detail.sell";//房源详情更新
	public static final String ACTION_EXPERIENCE_REFRESH ="com.fangya.action.refresh_experience.sell";//经验更新
	public static final String ACTION_DAILY_LIST_REFRESH ="com.fangya.action.refresh_daily_list.sell";//每日回复列表更新
	public static final String ACTION_ALARM_LIST_REFRESH ="com.fangya.action.refresh_alarm_detail.sell";//提醒列表更新
	public static final String ACTION_TREND_DETAIL_ZAN_COMMENT_BORADCAST = "com.fangya.action.trend_detail_zan_comment.sell";
	public static final String ACTION_TREND_DETAIL_DEL_BORADCAST = "com.fangya.action.trend_detail_del.sell";

	/**
	 * The alarm action has a shorter form than the others, with no action segment, so a receiver
	 * must register this exact string.
	 */
	public static final String ACTION_ALARM_BORADCAST = "com.fangya.alarm.sell";
	//动态列表更新
	public static final String ACTION_TREND_REFRESH ="com.fangya.action.refresh_trend.sell";
	public static final String ACTION_MENU_MESSAGE_COUNT_REFRESH = "com.fangya.action.refresh_menu_message_count.sell";
	//切换城市广播
	public static final String ACTION_CHANGE_CITY = "com.fangya.action.CHANGE_CITY.sell";
	//切换标签
	public static final String ACTION_CHANGE_TAB = "com.fangya.action.CHANGE_TAB.sell";
	public static final String ACTION_REG_SUCCESS = "com.fangya.action.reg_success.sell";
	/**
	 * The photo codes are kept distinct so that a single handler can branch on which one came
	 * back.
	 */
	public static final int PHOTO_NONE = 0;   // 无照片
	public static final int PHOTO_CAMERA = 12;   // 拍照
	public static final int PHOTO_ALBUM = 13;   	 // 相册
	public static final int PHOTO_RESULT = 14;   // 结果
}
