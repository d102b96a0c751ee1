/*
 * Installs a process-wide uncaught-exception handler that saves a report for exceptions classed as
 * crashes, then passes the exception on to the handler installed before it. Installing runs under
 * a lock and happens only once. Each call first uploads saved reports if the SDK is initialized.
 * The upload sends up to five valid reports in sorted order and deletes them only when the server
 * replies with success.
 */
package com.star.sdk.data

import java.io.File
import org.json.JSONArray
import org.json.JSONException

/**
 * 捕获和处理应用未捕获的异常
 */
class CrashReportHandler private constructor(private val defaultHandler: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {

    /**
     * 修改后的[Thread.UncaughtExceptionHandler]
     *
     * @param t 发生异常的线程
     * @param e 线程中的异常
     */
    override fun uncaughtException(t: Thread, e: Throwable) {
        // Only throwables that CrashUtils classes as crashes are logged and saved as reports.
        if (CrashUtils.isCrashException(e)) {
            ExceptionLogger.logException(e)
            val report = CrashReport.Builder.createReport(e, CrashReport.ReportType.CrashReport)
            report.save()
        }
        // Passing the exception on afterwards keeps whatever handling existed before installation;
        // if there was none, handling ends here.
        defaultHandler?.uncaughtException(t, e)
    }

    /**
     * 定义了使用和管理[CrashReportHandler]的方法。
     */
    companion object CrashReportInstaller {
        private val TAG: String = CrashReportHandler::class.java.canonicalName
        private var instance: CrashReportHandler? = null

        /**
         * 将[CrashReportHandler]安装为[Thread.getDefaultUncaughtExceptionHandler]
         */
        @Synchronized
        fun install() {
            // The upload runs on every call, even once the handler is installed, so repeated calls
            // retry any reports still pending.
            if (SdkCore.isSdkInitialized()) {
                uploadCrashReports()
            }
            // Second and later calls return here, so the handler never wraps itself as its own
            // default.
            if (instance != null) {
                return
            }
            val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
            instance = CrashReportHandler(defaultHandler)
            Thread.setDefaultUncaughtExceptionHandler(instance)
        }

        /**
         * 上传任何崩溃报告
         *
         *
         * At most 5 valid reports are sent, in sorted order; they are deleted once the server reports success.
         */
        private fun uploadCrashReports() {
            if (ErrorLogger.isDisabled()) {
                return
            }
            val reportFiles: Array<File?> = CrashUtils.getReportFiles()
            val jsonReports: MutableList<CrashReport> = ArrayList(reportFiles.size)

            for (file in reportFiles) {
                jsonReports.add(CrashReport.Builder.fromFile(file))
            }

            val validReports: MutableList<CrashReport> = ArrayList()
            validReports.addAll(jsonReports.filter { it -> it.isValid() })

            // Sorting decides which reports are sent. For example, with 8 valid reports only
            // indices 0 to 4 go out.
            validReports.sortWith { o1, o2 -> compareReports(o1, o2) }

            val reportsJSONArray = JSONArray()
            for (i in 0 until validReports.size.coerceAtMost(5)) {
                reportsJSONArray.put(validReports[i])
            }
            // take(5) picks the same five reports that were sent, so only those can be deleted and
            // the rest stay for a later upload.
            CrashUtils.uploadAsync("crash_reports", reportsJSONArray) { serverResponse -> onUploadResponse(validReports.take(5), serverResponse) }
        }

        /**
         * Compares two reports.
         *
         * @param o1 The first report.
         * @param o2 The second report.
         * @return the result of [CrashReport.compareWith].
         */
        private fun compareReports(o1: CrashReport, o2: CrashReport): Int {
            return o1.compareWith(o2)
        }

        private fun onUploadResponse(validReports: List<CrashReport>, serverResponse: ServerResponse) {
            try {
                if (serverResponse.error == null) {
                    val jsonObject = serverResponse.body
                    // getBoolean throws if "success" is missing or is not a boolean; the catch
                    // below then leaves every report in place.
                    if (jsonObject != null && jsonObject.getBoolean("success")) {
                        for (report in validReports) {
                            report.delete()
                        }
                    }
                }
            } catch (e: JSONException) {
            }
        }

    }
}
