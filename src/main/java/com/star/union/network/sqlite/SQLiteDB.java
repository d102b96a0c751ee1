/*
 * Process-wide wrapper over one SQLite database of order log rows. The first getInstance call
 * builds OpenHelper and opens a writable connection, and that single connection is then shared by
 * saveLog, both deletes and selectLogs. Rows hold create_at, log_content, order_id and url, and
 * they are read back with a logid column as a LogInfo.
 */
package com.star.union.network.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.star.union.network.entity.response.LogInfo;

public class SQLiteDB {
    public static final String DB_NAME="Star_order_sqlite_v2";
    public static final int VERSION=4;
    public static final String TABLE_ORDER="order_table_v2";
    private static SQLiteDB sqliteDB;
    private SQLiteDatabase db;
    private OpenHelper dbHelper;


    private SQLiteDB(Context context){
        dbHelper=new OpenHelper(context,DB_NAME,null,VERSION);
        db=dbHelper.getWritableDatabase();
    }
    /**
     * Synchronized so concurrent first calls build only one instance; only the first caller's
     * context is used, and later contexts are ignored.
     */
    public synchronized static SQLiteDB getInstance(Context context){
        if(sqliteDB==null){
            sqliteDB=new SQLiteDB(context);
        }
        return sqliteDB;
    }

    /**
     * Returns the count of deleted rows, 0 when no row has that order_id; the value is bound
     * through the ? placeholder, not concatenated.
     */
    public int deleteByOrderId(String order_id){
        return db.delete(SQLiteDB.TABLE_ORDER,"order_id=?",new String[]{order_id});
    }
    /**
     * Removes every row whose log_content matches exactly, so duplicate logs all go in one call.
     */
    public int deleteByLogContent(String logContent){
        return db.delete(SQLiteDB.TABLE_ORDER,"log_content=?",new String[]{logContent});
    }



    /**
     * Exceptions are caught and printed, and the row id or -1 from insert is dropped, so the
     * caller cannot tell whether the row was stored.
     */
    public void saveLog(long create_at, String order_id, String url,String logContent) {
        try {
            ContentValues values=new ContentValues();
            values.put("create_at",create_at);
            values.put("log_content",logContent);
            values.put("order_id",order_id);
            values.put("url",url);
            db.insert(SQLiteDB.TABLE_ORDER,null,values);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads only the first of up to limit rows; with an empty table the returned LogInfo has no
     * fields set.
     */
    public LogInfo selectLogs(int limit){
            LogInfo order_info=new LogInfo();
            // With no ORDER BY the "first" row is whichever SQLite returns first; for example,
            // limit 5 binds "5", yet only one row is read.
            Cursor cursor=db.rawQuery("select * from "+TABLE_ORDER+" limit ?",new String[]{limit+""});
            if(cursor.moveToFirst()){
                order_info.setLogId(cursor.getInt(cursor.getColumnIndex("logid")));
                order_info.setCreate_at(cursor.getLong(cursor.getColumnIndex("create_at")));
                order_info.setLogContent(cursor.getString(cursor.getColumnIndex("log_content")));
                order_info.setOrder_id(cursor.getString(cursor.getColumnIndex("order_id")));
                order_info.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            }
            // Closed after reading; an exception from getColumnIndex or a getter before this point
            // would leave the cursor open.
            cursor.close();
        return order_info;
    }
}
