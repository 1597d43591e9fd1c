// Stand-in for LitePal's ClusterQuery: the where/order/limit chain of the small ORM in DataSupport.
package org.litepal.crud;

import android.database.Cursor;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ClusterQuery {

	private final String[] conditions;
	private String orderBy;
	private String limit;

	ClusterQuery(String[] conditions) {
		this.conditions = conditions;
	}

	public ClusterQuery order(String column) {
		orderBy = column;
		return this;
	}

	public ClusterQuery limit(int value) {
		limit = String.valueOf(value);
		return this;
	}

	/** The matching rows as new model objects (never null). */
	public <T> List<T> find(Class<T> modelClass) {
		List<T> list = new ArrayList<>();
		List<Field> fields = Connector.fields(modelClass);
		try (Cursor c = Connector.getDatabase().query(modelClass.getSimpleName(), null,
				DataSupport.clause(conditions), DataSupport.args(conditions), null, null, orderBy, limit)) {
			Constructor<T> ctor = modelClass.getDeclaredConstructor();
			ctor.setAccessible(true);
			while (c.moveToNext()) {
				T model = ctor.newInstance();
				for (Field f : fields) {
					int i = c.getColumnIndex(f.getName());
					if (i < 0 || c.isNull(i) && f.getType().isPrimitive()) {
						continue;
					}
					Class<?> t = f.getType();
					if (c.isNull(i)) {
						f.set(model, null);
					} else if (t == String.class) {
						f.set(model, c.getString(i));
					} else if (t == int.class || t == Integer.class) {
						f.set(model, c.getInt(i));
					} else if (t == long.class || t == Long.class) {
						f.set(model, c.getLong(i));
					} else if (t == float.class) {
						f.set(model, c.getFloat(i));
					} else if (t == double.class) {
						f.set(model, c.getDouble(i));
					} else {
						f.set(model, c.getInt(i) != 0);
					}
				}
				list.add(model);
			}
		} catch (ReflectiveOperationException e) {
			// A reflective failure comes out as IllegalStateException in this stub, where LitePal
			// raises its own DataSupportException.
			throw new IllegalStateException(e);
		}
		return list;
	}
}
