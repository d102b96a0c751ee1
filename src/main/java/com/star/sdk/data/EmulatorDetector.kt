package com.star.sdk.data

import android.os.Build

/**
 * Tells an emulator by the build values the emulator images carry.
 */
object EmulatorDetector {
    fun isSimulator(): Boolean =
        Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") ||
            Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for") ||
            Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu" || Build.PRODUCT.startsWith("sdk")
}
