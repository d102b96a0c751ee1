package com.star.sdk.data

import android.content.ComponentName
import android.net.Uri
import java.util.concurrent.locks.ReentrantLock

class CustomTabsConnection : CustomTabsServiceConnection() {
    override fun onCustomTabsServiceConnected(name: ComponentName, newClient: CustomTabsClient) {
        // A session is created right after connecting so mayLaunchUrl has one ready.
        newClient.warmup(0)
        client = newClient
        ensureSession()
    }

    override fun onServiceDisconnected(componentName: ComponentName) {
    }

    companion object {
        private val lock = ReentrantLock()

        private var client: CustomTabsClient? = null
        private var session: CustomTabsSession? = null

        fun mayLaunchUrl(url: Uri) {
            // Before the service connects, client is null, so no session exists and the hint is
            // dropped.
            ensureSession()
            lock.lock()
            session?.mayLaunchUrl(url, null, null)
            lock.unlock()
        }

        /**
         * Hands the session to the caller and clears it, so the next ensureSession creates a new
         * one.
         */
        fun takeSession(): CustomTabsSession? {
            lock.lock()
            val token = session
            session = null
            lock.unlock()
            return token
        }

        private fun ensureSession() {
            lock.lock()
            if (session == null) {
                session = client?.newSession(null)
            }
            lock.unlock()
        }

    }
}
