/*
 * Wraps SQLite access for report data: checking whether a table exists, running caller-built
 * CREATE and REPLACE statements, summing one column, and reading or deleting rows of the dataCache
 * table keyed by item. The methods use two database handles. tableIsExist, GetContent and Delete
 * use the DBHelper singleton. createTable, getItemCount and update use the database returned by
 * LitePal's Connector.
 */
package nortavio.ExeApp.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;

import nortavio.ExeApp.common.DBHelper;

public class AutoReportDB {
	private DBHelper dbHelper=DBHelper.getInstance();
	/**
	 * Looks up sqlite_master for a table named tabName with surrounding spaces trimmed. Null
	 * input, no match and any exception all return false, so a failed query reads the same as a
	 * missing table.
	 */
	public boolean tableIsExist(String tabName){  
        boolean result = false;  
        if(tabName == null){  
            return result;  
        }  
        try {  
        	SQLiteDatabase db =dbHelper.getReadableDatabase();  
            String sql = "select count(*) as c from sqlite_master  where type ='table' and name =? ";
            Cursor cursor  = db.rawQuery(sql, new String[]{tabName.trim()});  
            if(cursor.moveToNext()){
                int count = cursor.getInt(0);  
                if(count>0){  
                    result = true;  
                }  
            }  
            cursor.close();
        } catch (Exception e) {  
        }  
        return result;  
	} 

	/**
	 * Executes the given statement unchanged on the LitePal database, whatever SQL it holds;
	 * errors propagate to the caller.
	 */
	public void createTable(String sql){  
		SQLiteDatabase db =Connector.getDatabase();  
        db.execSQL(sql);
    }

	public double getItemCount(String table,String item,String condition){
		double num=0;
		SQLiteDatabase db =Connector.getDatabase();  
		// condition is appended verbatim after the table name, so it must carry its own WHERE. For
		// item "amount", table "t" and condition "where day='x'" this runs select amount from t
		// where day='x'. An empty condition sums every row, and no rows leaves 0.
		String sql=String.format("select %s from %s %s", item, table,condition);
		Cursor cursor=db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			num+=cursor.getDouble(cursor.getColumnIndex(item));
		}
		cursor.close();
		return num;
	}
	

    public void update(String table,String item,String value){
    	SQLiteDatabase db =Connector.getDatabase();  
    	// item and value become the column list and value list verbatim, so string values need
    	// their own quotes. Table "t", item "id,name" and value "1,'a'" give replace into
    	// t(id,name) values(1,'a'). SQLite's REPLACE removes a row clashing on a unique key before
    	// inserting.
    	String sql=String.format("replace into %s(%s) values(%s)", table,item,value);
    	db.execSQL(sql);
    }
    
    /**
     * Returns content from the first dataCache row whose item matches, or an empty string when
     * none does.
     */
    public String GetContent(String item){
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select content from dataCache where item=?", new String[]{item});
		String data="";
		if(cursor.moveToNext()){
			data = cursor.getString(cursor.getColumnIndex("content"));
		}
		cursor.close();
		return data;
	}
    
    /**
     * Removes every dataCache row with this item; item is bound as a parameter rather than spliced
     * into the SQL.
     */
    public void Delete(String item) {
		SQLiteDatabase db =dbHelper.getWritableDatabase();
		String sql = "delete from dataCache where item=?";
		db.execSQL(sql, new Object[]{item});
	}
}
