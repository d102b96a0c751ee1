package com.star.sdk.data

import android.content.res.Configuration

class ConfigState {
    val isEnabled: Boolean
    /**
     * Stays null when built with the one-argument constructor.
     */
    private var newConfig: Configuration? = null

    constructor(isEnabled: Boolean) {
        this.isEnabled = isEnabled
    }

    constructor(isEnabled: Boolean, newConfig: Configuration) {
        this.isEnabled = isEnabled
        this.newConfig = newConfig
    }
}
