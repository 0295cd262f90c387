// Stand-in for xUtils 2 DbUtils (the library is not served here): written from this app's calls.
// A small ORM over SQLiteDatabase. Columns are the entity's non-static, non-transient fields of
// type String/int/long/boolean/double/float (boxed too), named by @Id/@Column or else by field
// name; the table is @Table(name) or else the class's simple name. The key is the @Id field, stored as
// given (this app's keys are all Strings).
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion);
	}

	private static final Map<Class<?>, TableInfo> TABLES = new HashMap<Class<?>, TableInfo>();

	private final SQLiteDatabase db;
	private final Set<String> createdTables = new HashSet<String>();

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	/** Opens (or creates) the database; a stored version other than dbVersion runs the listener first. */
	public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
		SQLiteDatabase db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		DbUtils utils = new DbUtils(db);
		int oldVersion = db.getVersion();
		// A changed version with a null listener only stores the new version here and keeps every
		// table. xUtils 2 DbUtils drops all tables in that case. In both, a first creation (stored
		// version 0) skips the listener.
		if (oldVersion != dbVersion) {
			if (oldVersion != 0 && listener != null) {
				listener.onUpgrade(utils, oldVersion, dbVersion);
			}
			db.setVersion(dbVersion);
		}
		return utils;
	}

	public synchronized void createTableIfNotExist(Class<?> entityType) throws DbException {
		TableInfo t = table(entityType);
		if (createdTables.contains(t.name)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(t.name).append("\" (");
		for (int i = 0; i < t.fields.size(); i++) {
			Field f = t.fields.get(i);
			sql.append(i > 0 ? ", " : "").append('"').append(t.columns.get(i)).append("\" ").append(sqlType(f.getType()));
			if (t.columns.get(i).equals(t.idColumn)) {
				sql.append(" PRIMARY KEY");
			}
		}
		sql.append(')');
		try {
			db.execSQL(sql.toString());
		} catch (SQLException e) {
			throw new DbException(e);
		}
		createdTables.add(t.name);
	}

	public synchronized void dropTable(Class<?> entityType) throws DbException {
		TableInfo t = table(entityType);
		try {
			db.execSQL("DROP TABLE IF EXISTS \"" + t.name + "\"");
		} catch (SQLException e) {
			throw new DbException(e);
		}
		createdTables.remove(t.name);
	}

	public void saveOrUpdate(Object entity) throws DbException {
		createTableIfNotExist(entity.getClass());
		TableInfo t = table(entity.getClass());
		try {
			ContentValues values = new ContentValues();
			for (int i = 0; i < t.fields.size(); i++) {
				put(values, t.columns.get(i), t.fields.get(i).get(entity));
			}
			if (db.insertWithOnConflict("\"" + t.name + "\"", null, values, SQLiteDatabase.CONFLICT_REPLACE) == -1) {
				throw new DbException("insert failed: " + t.name);
			}
		} catch (IllegalAccessException | SQLException e) {
			throw new DbException(e);
		}
	}

	public void saveOrUpdateAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		createTableIfNotExist(entities.get(0).getClass());
		db.beginTransaction();
		try {
			for (Object entity : entities) {
				saveOrUpdate(entity);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return query(entityType, null, null);
	}

	public <T> List<T> findAll(Selector<T> selector) throws DbException {
		return query(selector.getEntityType(), selector.getWhere(), selector.getArgs());
	}

	public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
		List<T> list = query(entityType, "\"" + idColumn(entityType) + "\" = ?", new String[] { String.valueOf(idValue) });
		return list.isEmpty() ? null : list.get(0);
	}

	public void deleteById(Class<?> entityType, Object idValue) throws DbException {
		createTableIfNotExist(entityType);
		try {
			db.delete("\"" + table(entityType).name + "\"", "\"" + idColumn(entityType) + "\" = ?",
					new String[] { String.valueOf(idValue) });
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		createTableIfNotExist(entityType);
		try {
			db.delete("\"" + table(entityType).name + "\"", null, null);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	public void close() {
		db.close();
	}

	/**
	 * When the entity's table does not exist, this stub creates it, and findAll then gives an
	 * empty list (findById gives null). xUtils 2 findAll returns null in that case and creates no
	 * table.
	 */
	private <T> List<T> query(Class<T> entityType, String where, String[] args) throws DbException {
		createTableIfNotExist(entityType);
		TableInfo t = table(entityType);
		ArrayList<T> result = new ArrayList<T>();
		try (Cursor c = db.query("\"" + t.name + "\"", null, where, args, null, null, null)) {
			java.lang.reflect.Constructor<T> ctor = entityType.getDeclaredConstructor();
			ctor.setAccessible(true);
			while (c.moveToNext()) {
				T entity = ctor.newInstance();
				for (int i = 0; i < t.fields.size(); i++) {
					int idx = c.getColumnIndex(t.columns.get(i));
					if (idx >= 0 && !c.isNull(idx)) {
						read(c, idx, t.fields.get(i), entity);
					}
				}
				result.add(entity);
			}
		} catch (ReflectiveOperationException | SQLException e) {
			throw new DbException(e);
		}
		return result;
	}

	/** the key column of entityType's table */
	private static String idColumn(Class<?> entityType) throws DbException {
		String column = table(entityType).idColumn;
		if (column == null) {
			throw new DbException("no id in " + entityType.getName());
		}
		return column;
	}

	private static void put(ContentValues values, String column, Object v) {
		if (v == null) {
			values.putNull(column);
		} else if (v instanceof String) {
			values.put(column, (String) v);
		} else if (v instanceof Boolean) {
			values.put(column, (Boolean) v ? 1 : 0);
		} else if (v instanceof Integer) {
			values.put(column, (Integer) v);
		} else if (v instanceof Long) {
			values.put(column, (Long) v);
		} else if (v instanceof Double) {
			values.put(column, (Double) v);
		} else if (v instanceof Float) {
			values.put(column, (Float) v);
		}
	}

	private static void read(Cursor c, int idx, Field f, Object entity) throws IllegalAccessException {
		Class<?> type = f.getType();
		if (type == String.class) {
			f.set(entity, c.getString(idx));
		} else if (type == boolean.class || type == Boolean.class) {
			f.set(entity, c.getInt(idx) != 0);
		} else if (type == int.class || type == Integer.class) {
			f.set(entity, c.getInt(idx));
		} else if (type == long.class || type == Long.class) {
			f.set(entity, c.getLong(idx));
		} else if (type == double.class || type == Double.class) {
			f.set(entity, c.getDouble(idx));
		} else if (type == float.class || type == Float.class) {
			f.set(entity, c.getFloat(idx));
		}
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
			return "REAL";
		}
		return null;
	}

	private static class TableInfo {
		String name;
		final List<Field> fields = new ArrayList<Field>();
		final List<String> columns = new ArrayList<String>();
		/** null when no field has @Id */
		String idColumn;
	}

	private static synchronized TableInfo table(Class<?> type) {
		TableInfo t = TABLES.get(type);
		if (t != null) {
			return t;
		}
		t = new TableInfo();
		Table table = type.getAnnotation(Table.class);
		t.name = table != null && table.name().length() > 0 ? table.name() : type.getSimpleName();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || sqlType(f.getType()) == null) {
					continue;
				}
				f.setAccessible(true);
				String column = f.getName();
				Id id = f.getAnnotation(Id.class);
				Column col = f.getAnnotation(Column.class);
				if (id != null && id.column().length() > 0) {
					column = id.column();
				} else if (col != null && col.column().length() > 0) {
					column = col.column();
				}
				if (id != null && t.idColumn == null) {
					t.idColumn = column;
				}
				t.fields.add(f);
				t.columns.add(column);
			}
		}
		TABLES.put(type, t);
		return t;
	}
}
