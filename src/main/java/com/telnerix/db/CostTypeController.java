/*
 * Reads and writes CostType rows through the DbUtils handle held by DBController, following the
 * same static helper pattern as the other controllers in this package. Saves are upserts, one row
 * or a list at a time. query filters on a flag column and reverses the order. Errors never leave
 * these methods, because each catch only prints the stack trace.
 */
package com.telnerix.db;

import com.telnerix.entities.CostType;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CostTypeController {
	public static DbUtils getDao() {
		return DBController.getInstance().getDB();
	}

	public static void addOrUpdate(CostType costType) {
		try {
			getDao().saveOrUpdate(costType);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static ArrayList<CostType> queryAll() {
		ArrayList<CostType> costTypes = new ArrayList<>();
		try {
			costTypes = (ArrayList<CostType>) getDao()
					.findAll(CostType.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return costTypes;
	}

	public static void addOrUpdateAll(List<CostType> costTypes) {
		try {
			getDao().saveOrUpdateAll(costTypes);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static List<CostType> query(String type) {
		// If the query throws, this list is what is returned, so in that case callers get an empty
		// list rather than null.
		List<CostType> costTypes = new ArrayList<>();
		try {
			costTypes = getDao().findAll(
					Selector.from(CostType.class).where(type, "=", 1));
			// Reversal runs only on a non-null, non-empty result; rows found as A, B, C reach the
			// caller as C, B, A.
			if (costTypes != null && costTypes.size() > 0) {
				Collections.reverse(costTypes);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return costTypes;
	}

	public static void CostTypeDetail(String uid) {
		try {
			getDao().findById(CostType.class, uid);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static void deleteAll() {
		try {
			getDao().deleteAll(CostType.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
