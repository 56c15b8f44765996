/*
 * Groups shared app values: a static Context, a one-entry edit menu, dictionary lookup keys and a
 * default phone string.
 */
package com.lanvano.assistant.constant;

import android.content.Context;

public class AppArrays {
	public static Context context;
	public static String[] editMenu = new String[]{"删除"};
	public static final String DICT_REGION = "house_region";
	public static final String DICT_HOME_TYPE = "home_type";
	public static final String DICT_BANK = "bank_list";
	public static String default_tel = "400-0000-000";
}
