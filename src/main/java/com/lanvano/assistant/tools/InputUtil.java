/*
 * Installs a length cap plus a character filter on an EditText, replacing any filters already set.
 * The filter strips whitespace and, in ASCII-only mode, anything outside printable ASCII. The two
 * public methods differ only in the cap and that flag.
 */
package com.lanvano.assistant.tools;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * 输入框的输入限制
 */
public class InputUtil {
	/** 密码最长位数 */
	public static final int PASSWORD_MAX = 16;

	/**
	 * 姓名：最多 maxLen 个字符，不能输入空白。
	 */
	public static void nameInputCheck(EditText et, int maxLen) {
		setFilters(et, maxLen, false);
	}

	/**
	 * 密码：最多 16 位，只能输入可见的英文字符（字母、数字、符号）。
	 */
	public static void passwordInputCheck(EditText et) {
		setFilters(et, PASSWORD_MAX, true);
	}

	private static void setFilters(EditText et, int maxLen, final boolean asciiOnly) {
		et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLen), new InputFilter() {
			/** 返回 null 表示原样接受 */
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder sb = new StringBuilder();
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					if (!Character.isWhitespace(c) && (!asciiOnly || (c > ' ' && c <= '~'))) {
						sb.append(c);
					}
				}
				// For example, typing "a b" drops the space, so sb holds "ab", 2 of 3 chars, and
				// "ab" replaces the insert. When nothing is dropped, null keeps the original text
				// with its spans.
				return sb.length() == end - start ? null : sb.toString();
			}
		} });
	}
}
