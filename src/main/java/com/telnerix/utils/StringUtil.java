/*
 * Cleans a phone number by replacing each target string in turn with the replacement.
 */
package com.telnerix.utils;

/**
 * 字符串工具.
 */
public class StringUtil {

	/**
	 * 整理电话号码: 把targets里的每个字符串都替换成replacement, 如去掉"-"和空格.
	 */
	public static String getPhone(String phone, String replacement, String... targets) {
		for (String target : targets) {
			phone = phone.replace(target, replacement);
		}
		return phone;
	}
}
