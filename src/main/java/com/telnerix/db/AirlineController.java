/*
 * Wraps the shared DbUtils handle from DBController in static helpers that save, list, filter,
 * look up and delete AirLine rows. Every method fetches the handle through getDao. Each
 * DbException is printed and dropped, so callers get no error signal, and read methods return
 * whatever list they hold at that moment.
 */
package com.telnerix.db;

import com.telnerix.entities.AirLine;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AirlineController {
	/**
	 * Each call goes through DBController.getInstance, so the first call anywhere creates the
	 * shared DbUtils instance.
	 */
	public static DbUtils getDao() {
		return DBController.getInstance().getDB();
	}

	public static void addOrUpdate(AirLine airLine) {
		try {
			getDao().saveOrUpdate(airLine);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static ArrayList<AirLine> queryAll() {
		ArrayList<AirLine> airLines = new ArrayList<>();
		try {
			// This assignment replaces the empty default, so a null from findAll reaches the
			// caller unchanged.
			airLines = (ArrayList<AirLine>) getDao().findAll(AirLine.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return airLines;
	}

	public static void addOrUpdateAll(List<AirLine> airLines) {
		try {
			getDao().saveOrUpdateAll(airLines);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static List<AirLine> query(String type) {
		List<AirLine> airLines = new ArrayList<>();
		try {
			// type is used as a column name, and only rows whose column equals 1 are selected; for
			// query("x") the result is rows where x = 1, in reverse of the order found.
			airLines = getDao().findAll(
					Selector.from(AirLine.class).where(type, "=", 1));
			if (airLines != null && airLines.size() > 0) {
				Collections.reverse(airLines);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return airLines;
	}

	public static void AirLineDetail(String uid) {
		try {
			getDao().findById(AirLine.class, uid);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static void deleteAll() {
		try {
			getDao().deleteAll(AirLine.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
