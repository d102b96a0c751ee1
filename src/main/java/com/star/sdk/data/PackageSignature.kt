package com.star.sdk.data

import android.content.pm.SigningInfo

class PackageSignature(
    private val packageName: String,
    private val signingInfo: SigningInfo,
    private val tag: String?
) {

    init {
        // Throws IllegalArgumentException on an empty package name; tag may be null.
        require(packageName.isNotEmpty()) { "packageName must not be empty" }
    }

    companion object
}
