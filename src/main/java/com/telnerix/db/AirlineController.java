package com.telnerix.db;

import com.telnerix.entities.AirLine;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static access to AirLine rows through the single DbUtils owned by DBController. Every method
 * prints and swallows DbException, so callers never see a failure.
 */
public class AirlineController {
	public static DbUtils getDao() {
		return DBController.getInstance().getDB();
	}

	public static void addOrUpdate(AirLine port) {
		try {
			getDao().saveOrUpdate(port);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static ArrayList<AirLine> queryAll() {
		ArrayList<AirLine> Ports = new ArrayList<>();
		try {
			Ports = (ArrayList<AirLine>) getDao().findAll(AirLine.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return Ports;
	}

	public static void deletePort(List<AirLine> ports) {
		try {
			getDao().saveOrUpdateAll(ports);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * type is a column name, not a value: rows where that column equals 1 come back in reverse of
	 * findAll order. On DbException the empty list made here is returned.
	 */
	public static List<AirLine> query(String type) {
		List<AirLine> ports = new ArrayList<>();
		try {
			ports = getDao().findAll(
					Selector.from(AirLine.class).where(type, "=", 1));
			if (ports != null && ports.size() > 0) {
				Collections.reverse(ports);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return ports;
	}

	public static void PortDetail(String uid) {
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
