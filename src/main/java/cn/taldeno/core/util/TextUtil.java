package cn.taldeno.core.util;

import android.widget.TextView;

import java.nio.charset.Charset;

public class TextUtil {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * The text as it reads back from UTF-8 (characters UTF-8 cannot carry become '?'); null stays
	 * null, which SQL binds as NULL.
	 */
	public static String getUTF8(String text) {
		if (text == null) {
			return null;
		}
		return new String(text.getBytes(UTF8), UTF8);
	}

	/**
	 * 通讯录里的号码只留数字，去掉国家码 86
	 */
	public static String filterMobile(String mobile) {
		if (mobile == null) {
			return null;
		}
		String digits = mobile.replaceAll("[^0-9]", "");
		if (digits.startsWith("0086")) {
			digits = digits.substring(4);
		} else if (digits.startsWith("86") && digits.length() == 13) {
			digits = digits.substring(2);
		}
		return digits;
	}

	public static void setNullText(String text, TextView tv) {
		tv.setText(text == null ? "" : text);
	}
}
