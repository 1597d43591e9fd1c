// Stand-in for LitePal's DataSupport: a small ORM over android.database.sqlite, written for this
// app's calls. A model's table is its simple class name; "id" is the integer primary key.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Field;
import java.util.Arrays;

public class DataSupport {

	/** Inserts a new row (and sets id), or updates the row of an id already > 0. */
	public boolean save() {
		try {
			Field idField = null;
			ContentValues values = new ContentValues();
			for (Field f : Connector.fields(getClass())) {
				Object v = f.get(this);
				if (f.getName().equals("id")) {
					idField = f;
				} else if (v == null) {
					values.putNull(f.getName());
				} else if (v instanceof Boolean) {
					values.put(f.getName(), (Boolean) v ? 1 : 0);
				} else if (v instanceof Float || v instanceof Double) {
					values.put(f.getName(), ((Number) v).doubleValue());
				} else if (v instanceof Number) {
					values.put(f.getName(), ((Number) v).longValue());
				} else {
					values.put(f.getName(), (String) v);
				}
			}
			SQLiteDatabase db = Connector.getDatabase();
			int id = idField.getInt(this);
			if (id > 0) {
				return update(getClass(), values, id) > 0;
			}
			long row = db.insert(getClass().getSimpleName(), null, values);
			if (row == -1) {
				return false;
			}
			idField.setInt(this, (int) row);
			return true;
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** conditions: the where clause with ?, then its arguments. */
	public static ClusterQuery where(String... conditions) {
		return new ClusterQuery(conditions);
	}

	public static ClusterQuery order(String column) {
		return new ClusterQuery(new String[0]).order(column);
	}

	public static int update(Class<?> modelClass, ContentValues values, long id) {
		return updateAll(modelClass, values, "id = ?", String.valueOf(id));
	}

	public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
		return Connector.getDatabase().update(modelClass.getSimpleName(), values,
				clause(conditions), args(conditions));
	}

	public static int deleteAll(Class<?> modelClass, String... conditions) {
		return Connector.getDatabase().delete(modelClass.getSimpleName(), clause(conditions),
				args(conditions));
	}

	static String clause(String[] conditions) {
		return conditions.length > 0 ? conditions[0] : null;
	}

	static String[] args(String[] conditions) {
		return conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
	}
}
