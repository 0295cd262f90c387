/*
 * Orders friends by their sort letters; compareLetters holds the shared rule that places "#" last.
 */
package com.telnerix.utils.sortlist;

import com.telnerix.entities.User;

import java.util.Comparator;

/**
 * 按首字母排序好友, "#"排在最后.
 */
public class PinyinComparator implements Comparator<User> {

	@Override
	public int compare(User o1, User o2) {
		return compareLetters(o1.getSortLetters(), o2.getSortLetters());
	}

	/** 按首字母比较, "#"排在最后; 通讯录的CPinyinComparator也用它 */
	static int compareLetters(String l1, String l2) {
		if ("#".equals(l1) && !"#".equals(l2)) {
			return 1;
		} else if (!"#".equals(l1) && "#".equals(l2)) {
			return -1;
		}
		// When both values or neither is "#", plain string order applies, so "A" comes before "B"
		// and two "#" tie.
		return l1.compareTo(l2);
	}
}
