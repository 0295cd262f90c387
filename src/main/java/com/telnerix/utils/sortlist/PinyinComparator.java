package com.telnerix.utils.sortlist;

import com.telnerix.entities.User;

import java.util.Comparator;

/**
 * 按首字母排序好友, "#"排在最后.
 */
public class PinyinComparator implements Comparator<User> {

	@Override
	public int compare(User o1, User o2) {
		if ("#".equals(o1.getSortLetters()) && !"#".equals(o2.getSortLetters())) {
			return 1;
		} else if (!"#".equals(o1.getSortLetters()) && "#".equals(o2.getSortLetters())) {
			return -1;
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
