/*
 * Saves, lists and deletes User rows through the shared DbUtils handle, either one row by uid or
 * all rows. queryAll is the one read method in this package that guards against a null result.
 * Every DbException is printed and not rethrown.
 */
package com.telnerix.db;

import com.telnerix.entities.User;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;

public class UserController {
	public static DbUtils getDao() {
		return DBController.getInstance().getDB();
	}

	public static void addOrUpdate(User user) {
		try {
			getDao().saveOrUpdate(user);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static ArrayList<User> queryAll() {
		ArrayList<User> users = new ArrayList<>();
		try {
			ArrayList<User> found = (ArrayList<User>) getDao().findAll(User.class);
			// Keeps the empty list when findAll gives null, so callers can iterate without a null
			// check.
			if (found != null) {
				users = found;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return users;
	}

	public static void deleteUser(String uid) {
		try {
			// Removes the row whose id equals uid; the printed stack trace is the only trace of a
			// failure.
			getDao().deleteById(User.class, uid);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static void userDetail(String uid) {
		try {
			getDao().findById(User.class, uid);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static void deleteAll() {
		try {
			getDao().deleteAll(User.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
