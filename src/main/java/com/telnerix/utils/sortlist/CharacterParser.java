/*
 * Turns each character of a name into a sort initial. Characters in the common CJK ideograph range
 * are compared, under the Chinese collator, against one boundary character per initial. Any other
 * character passes through unchanged.
 */
package com.telnerix.utils.sortlist;

import java.text.Collator;
import java.util.Locale;

/**
 * 把姓名转成用于排序和搜索的拼音首字母串. 汉字按中文排序规则与每个声母的第一个字比较得到首字母
 * (不带完整拼音表); 其他字符原样保留.
 */
public class CharacterParser {
	/** 每个首字母在拼音顺序里的第一个字 */
	private static final String BOUNDARY = "阿八擦搭蛾发嘎哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
	private static final String LETTERS = "abcdefghjklmnopqrstwxyz";
	private static CharacterParser instance;
	private Collator collator = Collator.getInstance(Locale.CHINA);

	public static CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/**
	 * 汉字转成小写拼音首字母, 如"张三"为"zs"; 空串或null返回"#", 调用处要取第一个字符.
	 */
	public String getSelling(String chs) {
		if (chs == null || chs.length() == 0) {
			return "#";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			sb.append(convert(chs.charAt(i)));
		}
		return sb.toString();
	}

	private char convert(char c) {
		if (c < '\u4e00' || c > '\u9fa5') {
			return c;
		}
		String s = String.valueOf(c);
		// Scans the boundaries from last to first and takes the first one the character sorts at
		// or after. A character sorting between BOUNDARY[1] and BOUNDARY[2] maps to LETTERS[1],
		// 'b'; one sorting before BOUNDARY[0] stays as it is.
		for (int i = BOUNDARY.length() - 1; i >= 0; i--) {
			if (collator.compare(s, String.valueOf(BOUNDARY.charAt(i))) >= 0) {
				return LETTERS.charAt(i);
			}
		}
		return c;
	}
}
