/*
 * Holds one phone contact's name, number and photo, plus the sortLetters initial used for pinyin
 * sorting and grouping. It is a plain holder with get and set methods only, and nothing is checked
 * on set.
 */
package com.telnerix.entities;

import android.graphics.Bitmap;

/**
 * 手机通讯录联系人, sortLetters为按拼音排序用的首字母 (A-Z 或 #).
 */
public class Contacts {
	private String contactsName;
	private String contactsNum;
	private Bitmap contactsPhoto;
	/**
	 * Must be set before sorting, because the grouping reads it.
	 */
	private String sortLetters;

	public String getContactsName() {
		return contactsName;
	}

	public void setContactsName(String contactsName) {
		this.contactsName = contactsName;
	}

	public String getContactsNum() {
		return contactsNum;
	}

	public void setContactsNum(String contactsNum) {
		this.contactsNum = contactsNum;
	}

	public Bitmap getContactsPhoto() {
		return contactsPhoto;
	}

	public void setContactsPhoto(Bitmap contactsPhoto) {
		this.contactsPhoto = contactsPhoto;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
