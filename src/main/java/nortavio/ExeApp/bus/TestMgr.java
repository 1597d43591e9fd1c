/*
 * Runs inserts, updates, lookups, deletes, a count and paged reads through the shared DBHelper.
 * Several operations come in two forms: one uses execSQL and returns nothing, the other uses
 * SQLiteDatabase helper methods that return a row id or an affected row count. Each method opens
 * the database itself, so the calls need no fixed order. getList reads the subject table rather
 * than test, and the static test method runs it once for the first five rows.
 */
package nortavio.ExeApp.bus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import nortavio.ExeApp.common.DBHelper;
import nortavio.ExeApp.entity.Test;

public class TestMgr {
    private DBHelper dbHelper = DBHelper.getInstance();

    //新增加
    public void insert(Test obj) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("INSERT INTO test(id,name) values(?,?)",
                new Object[]{obj.getId(), obj.getName()});
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long Insert(Test obj) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", obj.getId());
        values.put("name", obj.getName());
        long result=db.insert("test",null, values);
        return result;
    }

    //更新
    public void update(Test obj) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("update test set name=? where id=?",
                new Object[]{obj.getName(), obj.getId()});
    }
    public int Update(Test obj) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The name written is a fixed literal, not obj's name; only the id is taken from obj. The
        // result is the number of rows changed, 0 when the id is absent.
        values.put("name", "测试数据");
        int result=db.update("test", values,"id=?",
                new String[]{String.valueOf(obj.getId())});
        return result;
    }

    //某一条数据
    public Test find(Integer id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from Test where id=?", new String[]{id.toString()});
        Test test;
        // Returns null when no row has this id; otherwise the Test is built from the id that was
        // passed in and the stored name.
        if (cursor.moveToFirst()) {
            cursor.getInt(cursor.getColumnIndex("id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            test = new Test(id, name);
        } else {
            test = null;
        }
        cursor.close();
        return test;
    }

    //删除
    public void delete(Integer id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from test where id=?", new Object[]{id});
    }

    public int Delete(Integer id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Returns the number of rows removed, 0 when the id does not exist.
        int result=db.delete("test", "id=?",new String[]{id.toString()});
        return result;
    }

    public long getCount() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select count(*) from test", null);
        // count(*) always yields exactly one row, so moving to the first row needs no check.
        cursor.moveToFirst();
        long count = cursor.getLong(0);
        cursor.close();
        return count;
    }

    public List<Test> getList(int index, int num) {
        List<Test> lst = new ArrayList<Test>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // "limit index,num" skips index rows and returns at most num, so (0,5) gives the first
        // five rows; each row is also logged.
        Cursor cursor = db.rawQuery("select Id,content from subject limit ?,? ",
                new String[]{String.valueOf(index), String.valueOf(num)});
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("Id"));
            String name = cursor.getString(cursor.getColumnIndex("content"));
            Log.e("NortaVio-Surveys","id:"+id+",name:"+name);
            lst.add(new Test(id, name));
        }
        cursor.close();
        return lst;
    }
    public List<Test> GetList(int index, int num) {
        List<Test> lst = new ArrayList<Test>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Matches names containing a fixed character and orders them by id, newest first. The
        // limit "1,2" skips the first match and returns at most two rows, whatever index and num
        // are.
        Cursor cursor = db.query("test",new String[]{"id,name"},"name like ?",new String[] { "%我%" },
        		null,null,"id desc","1,2");
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            lst.add(new Test(id, name));
        }
        cursor.close();
        return lst;
    }
    
    /**
     * Reads the first five subject rows; the result is not used, but getList logs each row.
     */
    public static void test(Context context)
    {
        TestMgr mgr = new TestMgr();
        mgr.getList(0, 5);
    }
    
}
