/*
 * Keeps string content in the dataCache table keyed by item: update writes or overwrites an entry,
 * GetContent reads it, and Delete removes it, each through the shared DBHelper.
 */
package nortavio.ExeApp.bus;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import nortavio.ExeApp.common.DBHelper;

public class DataCacheMgr {
    private DBHelper dbHelper = DBHelper.getInstance();
    public void update(String item, String content) {
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Replace overwrites the existing entry when item conflicts on a unique constraint,
        // instead of failing.
        String sql="replace into dataCache(item,content) values(?,?)";
        db.execSQL(sql, new Object[]{item,content});
    }
    public String GetContent(String item) {
    	// Stays empty when no row matches; if several rows match, only the first is read.
    	String result="";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select content from dataCache where item=?",
                new String[]{item});
        if (cursor.moveToNext()) {
        	result=cursor.getString(cursor.getColumnIndex("content"));
        }
        cursor.close();
    	return result;
    }
    public void Delete(String item) {
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	String sql="delete from dataCache where item=?";
        db.execSQL(sql, new Object[]{item});
    }

}
