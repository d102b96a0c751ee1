/*
 * Resolves the device's Google advertising ID, preferring a copy cached in LocalPrefs and
 * otherwise asking the Google Play services identifier service through a raw binder call.
 * loadGoogleAdId checks the cache on the caller's thread. On a miss, fetchAdIdAsync starts a
 * background thread that binds the service, blocks in AdIdServiceConnection until the binder
 * arrives, sends one transaction through AdvertisingIdServiceProxy and unbinds. The result,
 * possibly null, comes back through a callback that caches non-empty values and passes the value
 * to StarConfig. Errors are logged rather than thrown.
 */
package com.star.sdk.data

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.text.TextUtils
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread

object GoogleAdIdFetcher {
    private fun fetchAdIdAsync(
        context: Context,
        callback: (String?) -> Unit
    ) {
        thread {
            var googleadid: String?= null

            fun getGoogleAdId(context: Context, callback: (String?) -> Unit) {
                try {
                    val pm = context.packageManager
                    // getPackageInfo throws if the Play Store package is absent, so the bind is
                    // skipped and the callback gets null.
                    pm.getPackageInfo("com.android.vending", 0)
                    val connection = AdIdServiceConnection()
                    val intent = Intent("com.google.android.gms.ads.identifier.service.START").apply {
                        setPackage("com.google.android.gms")
                    }

                    // If bindService returns false the block is skipped, and the callback still
                    // runs with null.
                    if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                        try {
                            // awaitBinder blocks this background thread until onServiceConnected
                            // delivers the binder.
                            val service = AdvertisingIdServiceProxy(connection.awaitBinder())
                            googleadid = service.getAdvertisingId()
                        } catch (e: Exception) {
                            DeviceInfo.logError("获取AdId异常:" + e.stackTraceToString())
                        } finally {
                            context.unbindService(connection)
                        }
                    }
                } catch (e: Exception) {
                  DeviceInfo.logError("获取AdId--异常:" + e.stackTraceToString())
                }
                callback(googleadid)
            }
            getGoogleAdId(context, callback)
        }
    }

    fun loadGoogleAdId(
        context: Context
    ){
        DeviceInfo.logDebug("准备获取到的Google ADID")
        try {
            var googleadid: String?= null
            googleadid = LocalPrefs.getValue(context, "STAR_CUSTOMER_ADID")
            DeviceInfo.logDebug("从缓存读取到的Google ADID:" + googleadid)
            // A missing or empty cached value starts a fresh fetch; its result arrives later on
            // the worker thread, so StarConfig is not yet set when this method returns.
            if (TextUtils.isEmpty(googleadid)) {
                fetchAdIdAsync(context) {
                    googleadid = it
                    if (!TextUtils.isEmpty(googleadid)) {
                        LocalPrefs.putValue(
                            context,
                            "STAR_CUSTOMER_ADID",
                            googleadid!!
                        )
                    }
                    StarConfig.setGoogleAdId(googleadid)
                    DeviceInfo.logDebug("获取到的Google ADID(new):" + googleadid)
                }

            }else{
                StarConfig.setGoogleAdId(googleadid!!)
                DeviceInfo.logDebug("获取到的Google ADID:" + googleadid)
            }
        } catch (e: Exception){
            DeviceInfo.logError("获取google广告id异常：" + e.stackTraceToString())
        }
    }

    class AdIdServiceConnection : ServiceConnection {
        /**
         * A capacity-one queue hands the binder from the main-thread connection callback to the
         * waiting worker thread.
         */
        private val binderQueue = LinkedBlockingQueue<IBinder>(1)
        private var consumed = false

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            try { binderQueue.put(service) } catch (e: InterruptedException) { }
        }

        override fun onServiceDisconnected(name: ComponentName) {}

        fun awaitBinder(): IBinder {
            // Each connection object hands out its binder only once; a second call fails this
            // check.
            check(!consumed)
            consumed = true
            return binderQueue.take()
        }
    }


    private class AdvertisingIdServiceProxy(private val binder: IBinder) : IInterface {
        override fun asBinder(): IBinder = binder

        fun getAdvertisingId(): String? {
            val data = Parcel.obtain()
            val reply = Parcel.obtain()
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
                binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0)
                // readException rethrows any exception the remote side wrote before the string
                // result is read.
                reply.readException()
                return reply.readString()
            } finally {
                reply.recycle()
                data.recycle()
            }
        }
    }
}
