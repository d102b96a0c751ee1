package com.star.sdk.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DatabaseHelper(
    context: Context?,
    name: String?,
    factory: SQLiteDatabase.CursorFactory?,
    version: Int
) : SQLiteOpenHelper(context, name, factory, version) {

    companion object {
        const val TABLE: String = "sdk_data_table"
        const val TABLE_USER_EVENT:String = "sdk_data_table_user_event"
        const val TABLE_SCREEN_TOUCH:String = "sdk_data_table_screen_touch"
        const val TABLE_EVENT_CONFIG:String = "sdk_data_table_event_config"
    }

    /**
     * Runs only when the database file is first created; existing installs get schema changes
     * through onUpgrade.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // Every table is keyed by a text uid except the event config table, keyed by
        // eventConfigId, which screen touch rows also store.
        val create_table_sql = "create table $TABLE (uid text primary key, data text, extend text)"
        val create_user_event_table_sql = "create table $TABLE_USER_EVENT (uid text primary key, data text, extend text)"
        val create_screen_touch_table_sql = "create table $TABLE_SCREEN_TOUCH (uid text primary key, data text, eventConfigId TEXT, clickRnk INTEGER)"
        val create_event_config_table_sql = "create table $TABLE_EVENT_CONFIG (eventConfigId TEXT primary key," +
                " uid TEXT, event TEXT, status INTEGER NULL, interval INTEGER, collectionLimit INTEGER, starDate INTEGER NULL, clickRnk INTEGER NULL, totalClickRnk INTEGER NULL)"
        db.execSQL(create_table_sql)
        db.execSQL(create_user_event_table_sql)
        db.execSQL(create_screen_touch_table_sql)
        db.execSQL(create_event_config_table_sql)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Upgrading discards every table, and its rows, before onCreate runs again.
        db.execSQL("drop table if exists $TABLE")
        db.execSQL("drop table if exists $TABLE_USER_EVENT")
        db.execSQL("drop table if exists $TABLE_SCREEN_TOUCH")
        db.execSQL("drop table if exists $TABLE_EVENT_CONFIG")
        onCreate(db)
    }
}
