/*
 * Gives static helpers for Port rows on top of the shared DbUtils handle: upsert one or many, read
 * all, read those flagged in a given column, look up by uid, and wipe the table. A DbException is
 * caught and printed inside each method. Callers see only the return value.
 */
package com.telnerix.db;

import com.telnerix.entities.Port;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PortController {
	public static DbUtils getDao() {
		return DBController.getInstance().getDB();
	}

	public static void addOrUpdate(Port port) {
		try {
			getDao().saveOrUpdate(port);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static ArrayList<Port> queryAll() {
		ArrayList<Port> Ports = new ArrayList<>();
		try {
			// findAll's result overwrites the empty list, so a null from findAll is returned as
			// null.
			Ports = (ArrayList<Port>) getDao().findAll(Port.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return Ports;
	}

	public static void addOrUpdateAll(List<Port> ports) {
		try {
			getDao().saveOrUpdateAll(ports);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static List<Port> query(String type) {
		List<Port> ports = new ArrayList<>();
		try {
			ports = getDao().findAll(
					Selector.from(Port.class).where(type, "=", 1));
			// Example: rows found as P1, P2, P3 come back as P3, P2, P1; an empty or null result
			// is returned without reversal.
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
			getDao().findById(Port.class, uid);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static void deleteAll() {
		try {
			getDao().deleteAll(Port.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
