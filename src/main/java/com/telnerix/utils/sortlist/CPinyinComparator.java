/*
 * Orders contacts by their sort letters using the rule shared with PinyinComparator, which places
 * "#" after any other value.
 */
package com.telnerix.utils.sortlist;

import com.telnerix.entities.Contacts;

import java.util.Comparator;

/**
 * 按首字母排序通讯录联系人, "#"排在最后.
 */
public class CPinyinComparator implements Comparator<Contacts> {

	@Override
	public int compare(Contacts o1, Contacts o2) {
		return PinyinComparator.compareLetters(o1.getSortLetters(), o2.getSortLetters());
	}
}
