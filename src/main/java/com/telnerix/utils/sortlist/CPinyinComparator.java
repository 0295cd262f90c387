package com.telnerix.utils.sortlist;

import com.telnerix.entities.Contacts;

import java.util.Comparator;

/**
 * 按首字母排序通讯录联系人, "#"排在最后.
 */
public class CPinyinComparator implements Comparator<Contacts> {

	@Override
	public int compare(Contacts o1, Contacts o2) {
		if ("#".equals(o1.getSortLetters()) && !"#".equals(o2.getSortLetters())) {
			return 1;
		} else if (!"#".equals(o1.getSortLetters()) && "#".equals(o2.getSortLetters())) {
			return -1;
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
