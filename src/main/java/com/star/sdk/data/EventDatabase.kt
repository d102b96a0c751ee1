/*
 * Persists SDK event records and event configurations in a local SQLite database reached through
 * one lazily created shared instance. Plain events go to one of two tables picked by the
 * isUserProperty flag, screen-touch events go to a table filtered by eventConfigId and ranked by
 * clickRnk, and per-event settings go to a config table keyed by eventConfigId. The writable
 * database is opened once in init and reused by every method. Each read and write method catches
 * exceptions and returns 0, an empty list or null instead of throwing.
 */
package com.star.sdk.data

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import com.star.sdk.data.bean.DataReportBean
import com.star.sdk.data.bean.EventConfigBean

/**
 * The constructor is private, so instances come only from obtain; the context is used once, to
 * build the helper.
 */
class EventDatabase private constructor(context: Context) {
    /**
     * The database name and schema version 1 are fixed here, and the helper gets no cursor
     * factory.
     */
    private val dbHelper: DatabaseHelper = DatabaseHelper(context, "Star_Sdk_Data_Sqlite", null, 1)
    private val database: SQLiteDatabase

    /**
     * 插入数据
     * @param b 数据封装对象
     */
    fun insertData(b: DataReportBean, isUserProperty: Boolean): Long {
        return try {
            val cv = ContentValues()
            cv.put("uid", b.uid)
            cv.put("data", b.data)
            // The isUserProperty flag picks the same table as queryData and deleteData use for that flag.
            val tableName: String =
                if (!isUserProperty) "sdk_data_table" else "sdk_data_table_user_event"
            // insert returns the new row id, or -1 when SQLite rejects the row; the catch below
            // returns 0, so a caller can see either value on failure.
            database.insert(tableName, null, cv)
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    /**
     * 插入屏幕触点事件数据
     * @param b 数据封装对象
     */
    fun insertScreenTouch(b: DataReportBean, clickRnk: Long, eventConfigId: String): Long {
        return try {
            val cv = ContentValues()
            cv.put("uid", b.uid)
            cv.put("data", b.data)
            // clickRnk and eventConfigId are stored so queryScreenTouch can order by rank and
            // deleteScreenTouch can remove a rank range per config.
            cv.put("clickRnk", clickRnk)
            cv.put("eventConfigId", eventConfigId)
            val tableName: String = "sdk_data_table_screen_touch"
            database.insert(tableName, null, cv)
        } catch (e: Exception) {
            DeviceInfo.logError("屏幕事件数据保存异常：$e", null, true)
            e.printStackTrace()
            0
        }
    }

    /**
     * 插入事件配置
     * @param b 数据封装
     */
    fun insertEventConfig(b: EventConfigBean): Long {
        return try {
            val cv = ContentValues()
            // A null eventConfigId falls back to configId; queryEventConfig and updateEventConfig
            // look rows up by this same stored key.
            cv.put("eventConfigId", b.eventConfigId ?: b.configId)
            cv.put("uid", b.uid)
            cv.put("event", b.event)
            // A null or false status is stored as 0, and queryEventConfig turns only 1 back into
            // true.
            cv.put("status", if (b.status == true) 1 else 0)
            cv.put("interval", b.interval)
            cv.put("collectionLimit", b.collection_limit)
            cv.put("starDate", b.starDate)
            cv.put("clickRnk", b.clickRnk)
            cv.put("totalClickRnk", b.totalClickRnk)
            val tableName: String = "sdk_data_table_event_config"
            database.insert(tableName, null, cv)
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    /**
     * 查询数据
     * @param isUserProperty  是否查询用户事件表，默认否
     *
     * @return 数据列表
     */
    fun queryData(isUserProperty: Boolean = false): List<DataReportBean> {
        val dataList: MutableList<DataReportBean> = ArrayList()
        try {
            val tableName: String =
                if (!isUserProperty) "sdk_data_table" else "sdk_data_table_user_event"
            // Reads every row of the chosen table with no limit or order, so the result holds all
            // stored records of that table.
            val cursor = database.rawQuery("SELECT * FROM $tableName", null)
            while (cursor.moveToNext()) {
                val uid = cursor.getString(cursor.getColumnIndex("uid"))
                val data = cursor.getString(cursor.getColumnIndex("data"))
                // DataReportBean takes data before uid here, the reverse of the order the columns
                // are read above.
                dataList.add(DataReportBean(data, uid))
            }
            cursor.close()
        } catch (e: Exception) {
            DeviceInfo.logError("数据查询失败e：$e", null, true)
        }
        // This also runs after a caught exception, so a count of 0 may mean an empty table or a
        // failed query.
        DeviceInfo.logDebug("查询本地事件存储记录结果dataList：" + dataList.size, null, false)
        return dataList
    }

    /**
     * 查询屏幕触点事件数据
     * @param eventConfigId; 事件配置信息ID
     *
     * @return 数据列表
     */
    fun queryScreenTouch(eventConfigId: String): List<DataReportBean> {
        val dataList: MutableList<DataReportBean> = ArrayList()
        try {
            val tableName: String = "sdk_data_table_screen_touch"
            // Rows come back in ascending clickRnk, e.g. stored ranks 7, 2, 5 return as 2, 5, 7,
            // so the first and last entries give the range that deleteScreenTouch takes.
            val cursor = database.rawQuery(
                "SELECT * FROM $tableName WHERE eventConfigId=?" +
                        " ORDER BY clickRnk ASC", arrayOf(eventConfigId)
            )
            while (cursor.moveToNext()) {
                val uid = cursor.getString(cursor.getColumnIndex("uid"))
                val data = cursor.getString(cursor.getColumnIndex("data"))
                val clickRnk = cursor.getLong(cursor.getColumnIndex("clickRnk"))
                dataList.add(DataReportBean(data, uid, clickRnk))
            }
            cursor.close()
        } catch (e: Exception) {
            DeviceInfo.logError("数据查询失败e：$e", null, true)
        }
        DeviceInfo.logDebug(
            "log_screen_touch_event" + "查询本地事件存储记录结果dataList：" + dataList.size,
            null,
            false
        )
        return dataList
    }

    /**
     * 查询事件配置
     * @param eventConfigId 事件配置表id
     * @return 事件配置参数
     */
    fun queryEventConfig(eventConfigId: String): EventConfigBean? {
        var b: EventConfigBean? = null
        try {
            DeviceInfo.logDebug("事件配置查询eventConfigId:$eventConfigId", null, false)
            val cursor = database.rawQuery(
                "SELECT * FROM " + "sdk_data_table_event_config" +
                        " WHERE " + "eventConfigId" + "=?", arrayOf(eventConfigId)
            )
            // Only the first matching row is read; further rows with the same id are ignored, and
            // no match leaves the result null.
            if (cursor.moveToFirst()) {
                val uid = cursor.getString(cursor.getColumnIndex("uid"))
                val event = cursor.getString(cursor.getColumnIndex("event"))
                val interval = cursor.getInt(cursor.getColumnIndex("interval"))
                val collection_limit = cursor.getLong(cursor.getColumnIndex("collectionLimit"))
                val starDate = cursor.getLong(cursor.getColumnIndex("starDate"))
                val clickRnk = cursor.getLong(cursor.getColumnIndex("clickRnk"))
                val totalClickRnk = cursor.getLong(cursor.getColumnIndex("totalClickRnk"))
                val status = cursor.getInt(cursor.getColumnIndex("status")) == 1
                // The eventConfigId argument is passed back in rather than read from the row.
                b = EventConfigBean(event, status, interval, collection_limit, starDate, clickRnk, totalClickRnk, uid, eventConfigId)
            }
            cursor.close()
        } catch (e: Exception) {
            DeviceInfo.logError("数据查询失败(eventConfigId:$eventConfigId)e：$e", null, true)
        }
        return b
    }

    /**
     * 删除指定数据
     * @param uid   数据的uid
     * @param isUserProperty   是否删除用户事件表数据
     * @return int
     */
    fun deleteData(uid: String?, isUserProperty: Boolean): Int {
        // A null or empty uid returns 0 without touching the database.
        if (TextUtils.isEmpty(uid)) {
            return 0
        }
        var ret = 0
        try {
            val tableName: String =
                if (!isUserProperty) "sdk_data_table" else "sdk_data_table_user_event"
            // Every row with this uid in the chosen table is removed, and the return value is the
            // number of rows deleted.
            ret = database.delete(
                tableName,
                "uid=?",
                arrayOf(uid)
            )
        } catch (e: Exception) {
            DeviceInfo.logError("数据($uid)删除异常e：$e", null, true)
        }
        return ret
    }

    /**
     * 删除指定数据
     * @param startClickRnk   开始序号
     * @param endClickRnk   结束序号
     * @param eventConfigId 事件配置表id
     * @return int
     */
    fun deleteScreenTouch(startClickRnk: Long, endClickRnk: Long, eventConfigId: String): Int {
        var ret = 0
        try {
            // Both bounds are inclusive, only rows of the given eventConfigId are affected, and
            // the two longs are bound as strings.
            ret = database.delete(
                "sdk_data_table_screen_touch",
                "clickRnk >= ? AND" +
                        " clickRnk <= ? AND" +
                        " eventConfigId = ?",
                arrayOf(startClickRnk.toString(), endClickRnk.toString(), eventConfigId)
            )
        } catch (e: Exception) {
            DeviceInfo.logError("数据(startClickRnk:" + startClickRnk + ">>>endClickRnk:" + endClickRnk + ")删除异常e：" + e, null, true)
        }
        return ret
    }

    /**
     * 更新事件配置db信息
     * @param b 数据封装类
     * @return 执行结果
     */
    fun updateEventConfig(b: EventConfigBean): Int {
        var ret = 0
        try {
            // event and uid are left unchanged. Rows match on b.eventConfigId, with the same
            // configId fallback used on insert. The result is 0 when no row matches or an
            // exception is caught.
            val values = ContentValues()
            values.put("starDate", b.starDate)
            values.put("interval", b.interval)
            values.put("collectionLimit", b.collection_limit)
            values.put("clickRnk", b.clickRnk)
            values.put("totalClickRnk", b.totalClickRnk)
            values.put("status", if (b.status == true) 1 else 0)
            ret = database.update(
                "sdk_data_table_event_config", values,
                "eventConfigId=?",
                arrayOf(b.eventConfigId ?: b.configId)
            )
        } catch (e: Exception) {
            DeviceInfo.logError("更新事件(" + b.event + ")配置异常：" + e, null, true)
        }
        return ret
    }

    companion object {
        private var instance: EventDatabase? = null
        @Synchronized
        fun obtain(context: Context): EventDatabase {
            if (getInstance() == null) {
                setInstance(EventDatabase(context))
            }
            return getInstance()!!
        }

        private fun getInstance(): EventDatabase? {
            return instance
        }

        private fun setInstance(instance: EventDatabase) {
            EventDatabase.instance = instance
        }
    }

    init {
        // getWritableDatabase opens or creates the database during construction; dbHelper is
        // declared above this block, so it is already set. An exception here is not caught and
        // propagates out of obtain without storing an instance.
        database = dbHelper.getWritableDatabase()
    }
}
