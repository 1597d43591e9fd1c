/*
 * Writes and reads string values in the boxnms table, keyed by the pair name and cfg, through the
 * shared DBHelper instance.
 */
package nortavio.ExeApp.bus;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import nortavio.ExeApp.common.DBHelper;

public class BoxnmsMgr {
    private DBHelper dbHelper = DBHelper.getInstance();
    public void update(String name, String cfg, String data) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // SQLite's replace deletes any row that conflicts on a unique constraint and then inserts,
        // so repeated calls overwrite the stored data.
        String sql="replace into boxnms(name,cfg,data) values(?,?,?)";
        db.execSQL(sql, new Object[]{name,cfg,data});
    }
    public String GetCfgData(String name, String cfg) {
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select data from boxnms where name=? and cfg=?",
                new String[]{name,cfg});
        // An empty string is returned when no row matches, so a missing entry looks the same as a
        // stored empty value.
        String data="";
        if (cursor.moveToNext()) {
        	data=cursor.getString(cursor.getColumnIndex("data"));
        }
        cursor.close();
        return data;
    }
}
