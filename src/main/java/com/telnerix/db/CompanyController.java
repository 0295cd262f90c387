/*
 * Gives static access to Company rows through the database that DBController shares: single and
 * bulk saveOrUpdate, full and filtered reads, lookup by uid and a full delete. None of these
 * methods throws DbException; each prints it and returns. A failed write therefore looks the same
 * to the caller as a successful one.
 */
package com.telnerix.db;

import com.telnerix.entities.Company;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CompanyController {
	public static DbUtils getDao() {
		return DBController.getInstance().getDB();
	}

	public static void addOrUpdate(Company company) {
		try {
			getDao().saveOrUpdate(company);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static ArrayList<Company> queryAll() {
		ArrayList<Company> companies = new ArrayList<>();
		try {
			companies = (ArrayList<Company>) getDao().findAll(Company.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return companies;
	}

	public static void addOrUpdateAll(List<Company> companies) {
		try {
			getDao().saveOrUpdateAll(companies);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static List<Company> query(String type) {
		List<Company> companies = new ArrayList<>();
		try {
			// Selects rows where the column named by type equals 1; if the query throws, the empty
			// list created above is returned.
			companies = getDao().findAll(
					Selector.from(Company.class).where(type, "=", 1));
			if (companies != null && companies.size() > 0) {
				Collections.reverse(companies);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return companies;
	}

	public static void CompanyDetail(String uid) {
		try {
			getDao().findById(Company.class, uid);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static void deleteAll() {
		try {
			getDao().deleteAll(Company.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
