// Stand-in for LitePal's Connector: opens the database named in assets/litepal.xml and creates a
// table per listed model (named after the simple class name, a column per stored field).
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.LitePalApplication;
import org.litepal.crud.DataSupport;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class Connector {

	private static SQLiteDatabase db;
	private static Context dbContext;

	public static synchronized SQLiteDatabase getDatabase() {
		Context ctx = LitePalApplication.getContext();
		if (db != null && db.isOpen() && ctx == dbContext) {
			return db;
		}
		String name = null;
		int version = 1;
		List<String> models = new ArrayList<>();
		try (InputStream in = ctx.getAssets().open("litepal.xml")) {
			XmlPullParser p = Xml.newPullParser();
			p.setInput(in, "UTF-8");
			for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
				if (e != XmlPullParser.START_TAG) {
					continue;
				}
				String value = p.getAttributeValue(null, "value");
				if ("dbname".equals(p.getName())) {
					name = value.endsWith(".db") ? value : value + ".db";
				} else if ("version".equals(p.getName())) {
					version = Integer.parseInt(value);
				} else if ("mapping".equals(p.getName())) {
					models.add(p.getAttributeValue(null, "class"));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read assets/litepal.xml", e);
		}
		SQLiteDatabase d = new SQLiteOpenHelper(ctx, name, null, version) {
			@Override
			public void onCreate(SQLiteDatabase d) {
			}

			// On a raised version in litepal.xml no table changes and a new field never gets a
			// column, whereas LitePal alters tables to match the models on upgrade.
			@Override
			public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		for (String model : models) {
			Class<?> c;
			try {
				c = Class.forName(model);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException("litepal.xml lists a missing model: " + model, e);
			}
			StringBuilder sql = new StringBuilder("create table if not exists ")
					.append(c.getSimpleName()).append(" (id integer primary key autoincrement");
			for (Field f : fields(c)) {
				if (!f.getName().equalsIgnoreCase("id")) {
					sql.append(", ").append(f.getName()).append(' ').append(columnType(f.getType()));
				}
			}
			d.execSQL(sql.append(')').toString());
		}
		db = d;
		dbContext = ctx;
		return d;
	}

	/** The stored fields of a model: non-static, non-transient, of a column type, up to DataSupport. */
	public static List<Field> fields(Class<?> c) {
		List<Field> list = new ArrayList<>();
		for (; c != null && c != DataSupport.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && columnType(f.getType()) != null) {
					f.setAccessible(true);
					list.add(f);
				}
			}
		}
		return list;
	}

	/**
	 * Fields of other types go unstored here, though LitePal also maps short, char, Date and boxed
	 * Float, Double and Boolean.
	 */
	private static String columnType(Class<?> t) {
		if (t == String.class) {
			return "text";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class) {
			return "integer";
		}
		if (t == float.class || t == double.class) {
			return "real";
		}
		return null;
	}
}
