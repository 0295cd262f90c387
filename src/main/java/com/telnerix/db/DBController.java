/*
 * Holds the single DbUtils handle for the local database named DB_NAME. It is built lazily on the
 * first getInstance call and shared by every controller through getDB. When DbUtils reports a
 * version change, the upgrade listener drops and recreates five entity tables, discarding their
 * rows.
 */
package com.telnerix.db;

import com.telnerix.RongApp;
import com.telnerix.entities.AirLine;
import com.telnerix.entities.Company;
import com.telnerix.entities.Port;
import com.telnerix.entities.Shipment;
import com.telnerix.entities.User;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

public class DBController {
	public static final String DB_NAME = "2cargo";
	/**
	 * Raising this value makes the upgrade listener below run the next time the database is
	 * created.
	 */
	public static final int DB_VERSION = 2;
	private DbUtils mDbUtils;
	private static DBController mInstance;

	private DBController() {
		mDbUtils = DbUtils
				.create(RongApp.mInstance, DB_NAME, DB_VERSION,
						new DbUtils.DbUpgradeListener() {

							@Override
							public void onUpgrade(DbUtils dbUtils,
									int oldVersion, int newVersion) {
								// The drop and create calls run in sequence inside one try, so a
								// failure on one table skips all the tables after it; CostType and
								// ShipCompany tables are not touched here.
								try {
									dbUtils.dropTable(User.class);
									dbUtils.createTableIfNotExist(User.class);

									dbUtils.dropTable(Port.class);
									dbUtils.createTableIfNotExist(Port.class);

									dbUtils.dropTable(Shipment.class);
									dbUtils.createTableIfNotExist(Shipment.class);
									
									dbUtils.dropTable(Company.class);
									dbUtils.createTableIfNotExist(Company.class);
									
									dbUtils.dropTable(AirLine.class);
									dbUtils.createTableIfNotExist(AirLine.class);
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
						});
	}

	public static DBController getInstance() {
		if (mInstance == null) {
			mInstance = new DBController();
		}
		return mInstance;
	}

	/**
	 * 获取DB实例
	 */
	public DbUtils getDB() {
		return mDbUtils;
	}

	/**
	 * 关闭DB
	 */
	public void closeDB() {
		// mInstance is not cleared, so later getDB calls return this same closed handle.
		getDB().close();
	}
}
