/*
 * Records analytics events, stores each one in a local database, sends it to the server, and
 * deletes the stored row once the server answers with the success code. On construction the
 * reporter resends the stored backlog on a background pool and fetches the remote per-event
 * configs. Once time sync completes, it merges those configs with stored counters and sends the
 * install, start and device events. All events except user-property ones pass through reportEvent,
 * whose canReportEvent gate reads eventConfigs and updates their counters. A failed response arms
 * a one-shot retry a minute later, which replays the whole stored backlog.
 */
package com.star.sdk.data

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.star.sdk.data.bean.DataReportBean
import com.star.sdk.data.bean.DeviceMsgBean
import com.star.sdk.data.bean.EventBean
import com.star.sdk.data.bean.EventConfigBean
import com.star.sdk.data.bean.EventPropertiesBean
import com.star.sdk.data.bean.UserEventBean
import com.star.union.network.ErrorCode
import java.text.SimpleDateFormat
import java.util.Timer
import java.util.TimerTask

/**
 * 描述：上报工具类
 */
class StarReporter(private val context: Context) {
    /**
     * getServerDate formats a day as eight digits and parses them to a Long, so a later day always
     * compares as a larger number.
     */
    private val dateFormatHolder by lazy {
        SimpleDateFormat("yyyyMMdd")
    }
    private var startSource: String? = null
    /**
     * Stays null until fetchConfig answers. While it is null or empty, canReportEvent finds no
     * config and rejects every name that starts with "st_".
     */
    private var eventConfigs: ArrayList<EventConfigBean>? = null

    /**
     * Holds at most one pending retry, because startRetryTimer cancels the previous timer before
     * it creates a new one.
     */
    private var timer: Timer? = null
    private val retryIntervalMillis: Long = 60000 // 1 分钟 (60 秒)
    private val gsonHolder by lazy {
        Gson()
    }

    private var screenTouchTracker: TouchEventTracker? = null

    /**
     * Captured at construction; reportAppEnd subtracts it to get the seconds online.
     */
    private val launchTimeMillis: Long = System.currentTimeMillis()


    init {
        // The device id is set before any report is built, so every event carries it.
        StarConfig.deviceId = DeviceIdHelper.getDeviceId(context)
        initialize()
    }

    private fun initialize() {

        // 1.应用启动时尝试上报之前失败的事件数据
        tryReportPreviousData()

        // 2.获取事件配置
        loadEventConfigs()

    }

    /**
     * 1.应用启动时尝试上报之前失败的事件数据
     */
    private fun tryReportPreviousData() {
        // Runs the database query and the network batch off the caller's thread.
        ThreadPools.executeOnCpu {
            checkPreviousReports()
        }
    }


    /**
     * 2.获取事件配置
     */
    private fun loadEventConfigs() {
        // 请求远端配置
        DataReporter.fetchConfig { configs ->
            eventConfigs = arrayListOf()
            // restoreEventConfig and the gate used by the reports below both call getServerDate,
            // so they run in the syncTime callback.
            DataReporter.syncTime {
                configs?.forEach { config ->
                    restoreEventConfig(config)
                }
                // Configs are restored first, so canReportEvent can match these built-in names
                // against them.
                reportAppInstall()
                reportAppStart()
                reportDeviceMsg()
            }

        }

    }

    /**
     * 上报本地存储的用户属性事件
     */
    private fun reportLocalUserPropertyEvents() {
        val database = EventDatabase.obtain(context)
        // Passing true reads the user-property rows, which are kept apart from ordinary events.
        val datas = database?.queryData(true)
        datas?.let { list ->
            if (list.isEmpty()) {
                return@let
            }
            // Json序列化成字符串
            val jsonArray: String = gsonOf().toJson(list)
            DeviceInfo.logInfo("查询本地用户属性事件记录结果(size:${list.size})：$jsonArray")
            // 上报到远端
            DataReporter.reportJson(
                jsonArray, true
            ) { code, msg ->
                DeviceInfo.logInfo("收到用户属性多事件响应 code:$code----msg:$msg")
                // 从db中删除已经上报的事件
                if (code == null || code != ErrorCode.Server.SUCCESS.code) {
                    handleEventResponse(code, null, null, false)
                    return@reportJson
                }

                // On success, each sent row is deleted from the user-property store by its uid.
                list.forEach {
                    // 1.从db中删除已经上报的事件
                    handleEventResponse(code, it.uid, null, true)
                }
            }

        }
    }

    /**
     * 异步保存数据到db
     */
    private fun saveReportAsync(data: DataReportBean, isUserProperty: Boolean = false) {
        // Queued on the serial pool while reportData sends the same bean. The stored copy is what
        // the retry path resends if the send fails.
        ThreadPools.executeSerial {
            saveReport(data, isUserProperty)
        }
    }

    /**
     * 保存数据到db
     */
    private fun saveReport(data: DataReportBean, isUserProperty: Boolean) {
        val database = EventDatabase.obtain(context)
        val insertData = database?.insertData(data, isUserProperty)
        DeviceInfo.logInfo(
            "数据保存结果返回：$insertData"
        )
    }

    private fun startRetryTimer() {
        cancelRetryTimer() // 取消之前的定时器
        // schedule with a single delay fires once, after 60 seconds. A new failure inside that run
        // arms another timer.
        timer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    // Catching here keeps an exception from ending the Timer thread silently.
                    try {
                        tryReportPreviousData()
                    } catch (e: Exception) {
                        DeviceInfo.logInfo("定时任务异常：$e")
                        e.printStackTrace()
                    }
                }
            }, retryIntervalMillis)
        }
    }

    private fun cancelRetryTimer() {
        timer?.cancel()
        timer = null
    }

    /**
     * 应用启动时尝试上报之前失败的事件数据
     */
    private fun checkPreviousReports() {
        val database = EventDatabase.obtain(context)
        // The default query returns ordinary event rows, which are sent as a single JSON array.
        val datas = database?.queryData()
        datas?.let { list ->
            if (list.isEmpty()) {
                return@let
            }
            // Json序列化成字符串
            val jsonList: String = gsonOf().toJson(list)
            DeviceInfo.logInfo("查询本地事件记录结果(size:${list.size})：$jsonList")
            // 上报到远端
            DataReporter.reportJson(
                jsonList
            ) { code, msg ->
                DeviceInfo.logInfo("收到多事件响应 code:$code----msg:$msg")
                // 从db中删除已经上报的事件
                if (code == null || code != ErrorCode.Server.SUCCESS.code) {
                    // Failure keeps every row of the batch and only arms the retry timer.
                    handleEventResponse(code, null, null, true)
                    return@reportJson
                }

                list.forEach {
                    // 1.从db中删除已经上报的事件
                    val eventBean = gsonOf().fromJson(it.data, EventBean::class.java)
                    handleEventResponse(code, it.uid, eventBean.st_event_name)
                }
            }

        }

        // 上传用户属性事件数据
        reportLocalUserPropertyEvents()
    }

    /**
     * 处理事件响应结果
     * @param code:response code
     * @param uid:event uid
     * @param eventName:event name
     */
    private fun handleEventResponse(
        code: Int?,
        uid: String? = null,
        eventName: String? = null,
        isUserProperty: Boolean = false
    ) {
        DeviceInfo.logInfo("收到事件响应-eventName:$eventName--code:$code")
        // A null code counts as a failure. The row is not deleted, so a later checkPreviousReports
        // sends it again.
        if (code == null || ErrorCode.Server.SUCCESS.code != code) {
            //  上报失败定期尝试（1分钟）
            startRetryTimer()
            return
        }

        // 1.从db中删除已经上报的事件
        EventDatabase.obtain(context)?.deleteData(uid, isUserProperty)
        // Storing the app's last-update time makes reportAppInstall skip this event until that
        // time changes, for example after an update.
        if ("st_app_install" == eventName) {
            // 2.保存安装时间到本地
            LocalPrefs.write(
                context, "st_app_install",
                DeviceInfo.getLastUpdateTime(context)
            )
        }
    }

    private fun restoreEventConfig(config: EventConfigBean) {
        // A disabled config is dropped entirely. canReportEvent then finds no match: a disabled
        // "st_" event is blocked, while a disabled custom name is still allowed.
        if (config.status != true) {
            return
        }
        var collectConfig = config

        // The touch config builds the tracker and is still added to eventConfigs at the end.
        if ("st_app_screen_touch" == config.event) {
            // 屏幕点击事件
            screenTouchTracker = TouchEventTracker(context, config)
        } else {
            val configId = config.configId
            val queryEventConfig = EventDatabase.obtain(context)?.queryEventConfig(configId)
            DeviceInfo.logInfo("查询到的配置信息（$configId）：${gsonOf().toJson(queryEventConfig)}")
            // A config seen for the first time is stored with its counters zeroed.
            if (queryEventConfig == null) {
                config.starDate = null
                config.clickRnk = 0L
                config.totalClickRnk = 0L
                EventDatabase.obtain(context)?.insertEventConfig(config)
            } else {
                // If the rules are unchanged, the stored counters are kept. The stored record is
                // reused if it can still collect today; otherwise the incoming config is switched
                // off so the gate rejects it.
                if (queryEventConfig.interval == config.interval &&
                    queryEventConfig.collection_limit == config.collection_limit
                ) {
                    //  数据库存有相同事件配置记录
                    if (queryEventConfig.isCanCollect(getServerDate())) {
                        // 更新
                        queryEventConfig.status = true
                        collectConfig = queryEventConfig
                    } else {
                        // 不更新
                        config.status = false
                    }
                } else {
                    // 更新totalClickRnk
                    config.starDate = null
                    // If the interval or limit changed, the daily counter and start date restart,
                    // but the lifetime total is carried over.
                    config.clickRnk = 0L
                    config.totalClickRnk = queryEventConfig.totalClickRnk
                    EventDatabase.obtain(context)?.updateEventConfig(config)
                }


            }

        }
        eventConfigs?.add(collectConfig)
    }

    /**
     * 设置启动来源
     */
    fun setStartSource(source: String?) {
        // Read once by reportAppStart, which clears it afterwards.
        startSource = source
    }

    fun getStartSource(): String? {
        return startSource
    }

    /**
     * 上报用户属性事件
     */
    private fun reportUserPropertyEvent(
        event: UserEventBean
    ) {
        // User-property events skip canReportEvent and go to the separate user-property store.
        val eventPropertiesStr = gsonOf().toJson(event)
        DeviceInfo.logInfo("事件-用户属性事件-准备上报 dataStr:$eventPropertiesStr")
        val data = DataReportBean(eventPropertiesStr)

        // 2. 保存数据到数据库
        saveReportAsync(data, true)

        // 3. 准备数据上报
        DataReporter.reportData(data, true) { code, msg ->
            handleEventResponse(code, data.uid, null, true)
        }

    }

    /**
     * 上报用户属性事件
     */
    fun reportUserPropertyEventValue(
        eventValue: String?,
    ) {
        DeviceInfo.logInfo("用户属性事件eventValue:$eventValue")
        try {
            // 1.获取事件值
            val properties: Any? = eventValue?.let {
                when {
                    it.isEmpty() -> {
                        it
                    }

                    it.startsWith("{") -> {
                        gsonOf().fromJson(
                            it,
                            JsonObject::class.java
                        )
                    }

                    it.startsWith("[") -> {
                        val type = object : TypeToken<List<Any?>?>() {}.type
                        gsonOf().fromJson<List<Any?>>(it, type)
                    }

                    else -> {
                        eventValue
                    }
                }
            }
            val userEventBean = UserEventBean(properties = properties)
            reportUserPropertyEvent(userEventBean)
        } catch (e: Exception) {
            e.printStackTrace()
            DeviceInfo.logInfo(
                "(上报异常)用户属性事件eventValue:${eventValue}\n" +
                    "error:${e.message}"
            )
        }
    }

    /**
     * 上报事件
     */
    private fun reportEvent(
        event: EventBean
    ) {
        val eventName = event.st_event_name
        // 0.判断是否因该上报事件
        val canReport = canReportEvent(eventName)
        DeviceInfo.logInfo("($eventName) 事件是否允许上报：$canReport")
        if (!canReport) {
            return
        }


        // 1.Json序列化
        val eventPropertiesStr = gsonOf().toJson(event)
        DeviceInfo.logInfo(
            "事件-eventName：$eventName 准备上报 " +
                "dataStr:$eventPropertiesStr"
        )

        // 2. 封装上报数据
        val data = DataReportBean(eventPropertiesStr)

        // 3. 保存数据到数据库
        saveReportAsync(data)

        // 4. 准备数据上报
        DataReporter.reportData(data) { code, msg ->
            handleEventResponse(code, data.uid, eventName)
        }
    }

    /**
     *  事件-应用安装
     */
    private fun reportAppInstall() {
        // Compared with the value saved by handleEventResponse after a successful install report.
        // A null or different stored value triggers the report.
        val lastUpdateTime =
            DeviceInfo.getLastUpdateTime(context)
        // 2.获取本地保存的时间
        val localLastUpdateTime =
            LocalPrefs.read(context, "st_app_install")

        // 3. 判断是否需要上报
        if (lastUpdateTime != localLastUpdateTime) {
            // 上报事件
            val eventBean = EventBean("st_app_install").init(context)
            reportEvent(eventBean)
        }
    }

    /**
     * 事件-应用-启动
     */
    fun reportAppStart(duration: Long? = null) {
        // is_retrieve is true only when a duration is passed. res_type takes the pending start
        // source, which is then cleared, so a later start without a new source sends null.
        val eventProperties = EventPropertiesBean(
            st_event_name = "st_app_start",
            is_retrieve = duration != null,
            res_type = startSource,
            duration = duration
        ).initData(context)
        reportEvent(eventProperties)
        startSource = null
    }

    /**
     * 事件-应用-退出
     */
    fun reportAppEnd() {
        // Stops a pending retry at exit. Unsent rows stay stored for the next launch's
        // checkPreviousReports.
        cancelRetryTimer()
        // Integer division truncates to whole seconds; for example, 90,500 ms gives 90.
        val totalOnlineTime = (System.currentTimeMillis() - launchTimeMillis) / 1000
        DeviceInfo.logInfo("退出APP--onlineTime：$totalOnlineTime")
        val eventProperties = EventPropertiesBean(
            st_event_name = "st_app_end",
            onlineTime = totalOnlineTime
        ).initData(context)
        reportEvent(eventProperties)
    }

    /**
     * 应用崩溃
     */
    fun reportCrash(exception: String?) {
        val eventProperties = EventPropertiesBean(
            st_event_name = "st_app_crash",
            res_message = exception
        ).initData(context)
        reportEvent(eventProperties)
    }

    fun getScreenTouchTracker(): TouchEventTracker? {
        return screenTouchTracker
    }


    /**
     * 自定义事件
     */
    fun reportCustomEvent(eventName: String, eventValue: String?) {
        DeviceInfo.logInfo("自定义事件 eventName：${eventName}\neventValue:$eventValue")
        try {
            // Empty names and names starting with "st_" are dropped silently, leaving that prefix
            // to the built-in events.
            if (eventName.isEmpty()) {
                return
            }
            // 1.判断事件名称是否合法
            if (eventName.startsWith("st_")) {
                return
            }
            // 2.获取事件值
            val properties: Any? = eventValue?.let {
                when {
                    it.isEmpty() -> {
                        it
                    }

                    it.startsWith("{") -> {
                        gsonOf().fromJson(
                            it,
                            JsonObject::class.java
                        )
                    }

                    it.startsWith("[") -> {
                        val type = object : TypeToken<List<Any?>?>() {}.type
                        gsonOf().fromJson<List<Any?>>(it, type)
                    }

                    else -> {
                        eventValue
                    }
                }
            }
            // 1.上报事件
            val eventBean = EventBean(eventName, properties = properties).init(context)
            reportEvent(eventBean)
        } catch (e: Exception) {
            e.printStackTrace()
            DeviceInfo.logInfo(
                "(上报异常)自定义事件 eventName：${eventName}\neventValue:${eventValue}\n" +
                    "error:${e.message}"
            )
        }


    }


    /******************************************* 上报设备详情 *********************************************/
    /**
     * 上报设备详情
     */
    fun reportDeviceMsg(
        lat: String? = null, lng: String? = null,
        appTag: String? = null,
    ) {
        val deviceMsgBean = DeviceMsgBean(
            lat = lat,
            lng = lng,
            appTag = appTag
        ).initInfo(context)
        reportEvent(deviceMsgBean)
    }

    /**
     * 判断是否能够上报事件
     */
    private fun canReportEvent(eventName: String): Boolean {
        // Only the first config whose event matches is used.
        val first = eventConfigs?.firstOrNull { config ->
            config.event == eventName
        }
        first?.let {
            if (it.status != true) {
                return false
            }
            // Both counters grow before the limit check, so the report that reaches the limit is
            // itself counted.
            it.clickRnk = (it.clickRnk ?: 0L) + 1
            it.totalClickRnk = (it.totalClickRnk ?: 0L) + 1
            val serverDate = getServerDate()
            // The start date is set by the first report after a reset, when it is null or zero.
            if ((it.starDate ?: 0L) == 0L) {
                it.starDate = serverDate
            }
            // The new status is persisted. Once it is false, the check above rejects this event
            // for the rest of the session.
            it.status = it.isCanCollect(serverDate)
            DeviceInfo.logInfo("（$eventName）事件更新》》status:${it.status}>>clickRnk：${it.clickRnk}>>>totalClickRnk:${it.totalClickRnk}")

            EventDatabase.obtain(context)?.updateEventConfig(it)
            return it.status ?: true
        } ?: run {
            // 其他自定义事件上报
            return !eventName.startsWith("st_")
        }
    }

    private fun getServerDate(): Long {
        // StarConfig.serverTime is formatted through the yyyyMMdd pattern, so two instants on the
        // same day give the same Long.
        return getDateFormat().format(StarConfig.serverTime).toLong()
    }

    private fun gsonOf(): Gson {
        return gsonHolder
    }

    private fun getDateFormat(): SimpleDateFormat {
        return dateFormatHolder
    }


}
