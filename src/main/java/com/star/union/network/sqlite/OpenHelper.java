/*
 * Creates the table SQLiteDB keeps its pending order verify bodies in: one row per body, with the
 * time it was stored, the order id it belongs to and the URL it goes to.
 */
package com.star.union.network.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OpenHelper extends SQLiteOpenHelper {

    public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + SQLiteDB.TABLE_ORDER + "(logid integer primary key autoincrement,"
                + " create_at integer, log_content text, order_id text, url text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
