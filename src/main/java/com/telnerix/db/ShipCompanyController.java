/*
 * Persists and queries ShipCompany rows through the DbUtils handle from DBController. The table is
 * not in the drop-and-recreate list of the upgrade listener. Writes use saveOrUpdate, so a row
 * with an existing id is updated rather than duplicated. Failures are printed and swallowed in
 * every method.
 */
package com.telnerix.db;

import com.telnerix.entities.ShipCompany;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShipCompanyController {
	public static DbUtils getDao() {
		return DBController.getInstance().getDB();
	}

	public static void addOrUpdate(ShipCompany shipCompany) {
		try {
			getDao().saveOrUpdate(shipCompany);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static void addOrUpdateAll(List<ShipCompany> shipCompanies) {
		try {
			getDao().saveOrUpdateAll(shipCompanies);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static List<ShipCompany> query(String type) {
		List<ShipCompany> companies = new ArrayList<>();
		try {
			// type names the column to test; a call such as query("x") returns rows where x = 1,
			// with the order reversed so the last row found comes first.
			companies = getDao().findAll(
					Selector.from(ShipCompany.class).where(type, "=", 1));
			if (companies != null && companies.size() > 0) {
				Collections.reverse(companies);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return companies;
	}

	public static ArrayList<ShipCompany> queryAll() {
		ArrayList<ShipCompany> shipCompanies = new ArrayList<ShipCompany>();
		try {
			// The assignment discards the empty default, so a null from findAll passes straight to
			// the caller.
			shipCompanies = (ArrayList<ShipCompany>) getDao().findAll(ShipCompany.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return shipCompanies;
	}

	public static void ShipCompanyDetail(String uid) {
		try {
			getDao().findById(ShipCompany.class, uid);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static void deleteAll() {
		try {
			getDao().deleteAll(ShipCompany.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
