/*
 * Builds the app's web page and API addresses as constants, each one the base address joined to a
 * fixed path. Touch pages use index.php query parameters, while the assistant endpoints under
 * /app/assistant end in .do.
 */
package com.lanvano.assistant.constant;

public class Links {
	/**
	 * Every link below is built from this base when the class loads; the setting assistant.base
	 * points it at another server.
	 */
	public static final String TOUCH_BASE_URL = System.getProperty("assistant.base", "http://203.0.113.10");
	/**
	 * SHARE and REPORT_XIEYI end in pid=, so a caller appends the project id; for example, SHARE +
	 * 42 ends in &pid=42.
	 */
	public static final String SHARE = TOUCH_BASE_URL+"/index.php?m=touch&c=share&a=project&pid=";
	public static final String REPORT_XIEYI = TOUCH_BASE_URL+"/index.php?m=touch&c=xieyi&a=project&pid=";
	/**
	 * REG_XIEYI uses the same controller as REPORT_XIEYI, but without the action or a project id.
	 */
	public static final String REG_XIEYI = TOUCH_BASE_URL+"/index.php?m=touch&c=xieyi";
	public static final String ABOUT = TOUCH_BASE_URL + "/index.php?m=touch&c=about";
	//游戏中心
	public static final String GAMES =TOUCH_BASE_URL+"/index.php?m=touch&c=game_center";
	public static final String BRING =TOUCH_BASE_URL+"/index.php?m=touch&c=rank&a=bring";
	public static final String DONWLOAD =TOUCH_BASE_URL+"/index.php?m=touch&c=download";
	//积分商城
	public static final String INTEGRAL_MALL =TOUCH_BASE_URL+"/index.php?m=touch&c=scoremall&a=index";
	//组队邀请
	public static final String TEAM_INVITE =TOUCH_BASE_URL+"/index.php?m=touch&c=rule&a=team";
	//信用规则
	public static final String CREDIT =TOUCH_BASE_URL+"/index.php?m=touch&c=rule&a=credit";
	//积分规则
	public static final String POINT =TOUCH_BASE_URL+"/index.php?m=touch&c=rule&a=point";

	//经纪人助手 接口
	public static final String CLIENT_LIST =TOUCH_BASE_URL+"/app/assistant/myCustomerList.do";
	public static final String HOME =TOUCH_BASE_URL+"/app/assistant/getTotalByProId.do";
	public static final String ABOUT_US =TOUCH_BASE_URL+"/app/assistant/aboutUs.do";
}
