/*
 * Keeps one SQLiteOpenHelper for the app's database file, created lazily against the application
 * context. Callers share that instance through getInstance. destoryInstance closes it, so the next
 * getInstance opens the file afresh.
 */
package nortavio.ExeApp.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import nortavio.ExeApp.survey1.AppApplication;

/**
 * Plain SQLite store (not LitePal) behind bus/*, AutoReportDB and AssetsDbMgr.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "nortavio.db";
	/**
	 * Read and written only inside the two synchronized static methods, under the class lock.
	 */
	private static DBHelper instance;

	private DBHelper(Context context) {
		// Version 1. onUpgrade runs only when this number is raised, and its body is empty.
		super(context, DB_NAME, null, 1);
	}

	public static synchronized DBHelper getInstance() {
		if (instance == null) {
			// Using the application context keeps the long-lived singleton from holding on to an
			// Activity.
			instance = new DBHelper(AppApplication.getInstance());
		}
		return instance;
	}

	// Closes and drops the singleton, e.g. before the database file is replaced.
	public static synchronized void destoryInstance() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only for a file with no schema yet. unique(name, cfg) rejects a second row
		// with the same pair: a plain insert of ("a", "x") twice fails the second time.
		db.execSQL("create table if not exists boxnms(name text, cfg text, data text, unique(name, cfg))");
		db.execSQL("create table if not exists dataCache(item text primary key, content text)");
		db.execSQL("create table if not exists test(id integer primary key, name text)");
		db.execSQL("create table if not exists subject(Id integer primary key, content text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
