// Stand-in for xUtils 2 Selector (the library is not served here): from(Class).where(column, op, value).
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class Selector<T> {
	private final Class<T> entityType;
	private final StringBuilder where = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	private Selector(Class<T> entityType) {
		this.entityType = entityType;
	}

	public static <T> Selector<T> from(Class<T> entityType) {
		return new Selector<T>(entityType);
	}

	/** column and op are SQL text from the code; value is bound as a parameter */
	public Selector<T> where(String column, String op, Object value) {
		where.append(column).append(' ').append(op).append(" ?");
		args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
		return this;
	}

	public Class<T> getEntityType() {
		return entityType;
	}

	public String getWhere() {
		return where.length() == 0 ? null : where.toString();
	}

	public String[] getArgs() {
		return args.toArray(new String[0]);
	}
}
