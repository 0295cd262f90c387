package com.telnerix.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.telnerix.entities.Contacts;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取手机通讯录 (姓名, 号码, 头像).
 */
public class GetContactsUtil {
	private Context context;

	public GetContactsUtil(Context context) {
		this.context = context;
	}

	public List<Contacts> getAllContacts() {
		List<Contacts> list = new ArrayList<Contacts>();
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(Phone.CONTENT_URI, new String[] {
				Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID, Phone.PHOTO_ID }, null, null, null);
		if (cursor == null) {
			return list;
		}
		while (cursor.moveToNext()) {
			String number = cursor.getString(1);
			if (number == null || "".equals(number)) {
				continue;
			}
			Contacts contacts = new Contacts();
			contacts.setContactsName(cursor.getString(0));
			contacts.setContactsNum(number);
			// 有头像时读取头像
			if (cursor.getLong(3) > 0) {
				Uri uri = ContentUris.withAppendedId(
						ContactsContract.Contacts.CONTENT_URI, cursor.getLong(2));
				InputStream input = ContactsContract.Contacts
						.openContactPhotoInputStream(resolver, uri);
				Bitmap photo = BitmapFactory.decodeStream(input);
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
					}
				}
				contacts.setContactsPhoto(photo);
			}
			list.add(contacts);
		}
		cursor.close();
		return list;
	}
}
