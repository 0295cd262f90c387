package com.telnerix.utils;

import java.util.regex.Pattern;

/**
 * 输入校验: 手机号, 邮箱, 表情符号.
 */
public class CheckUtil {

	/** 11位手机号, 以1开头 */
	public static boolean isPhone(String phone) {
		return phone != null && Pattern.matches("^1\\d{10}$", phone);
	}

	public static boolean isEmail(String email) {
		return email != null
				&& Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	/** 是否含有表情等非BMP字符或符号 */
	public static boolean containsEmoji(String source) {
		if (source == null) {
			return false;
		}
		for (int i = 0; i < source.length(); i++) {
			char c = source.charAt(i);
			if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)) {
				return true;
			}
		}
		return false;
	}
}
