package com.star.sdk.data

import android.window.BackEvent

class BackEventCompat(
    // Absolute X location of the touch point of this event.
    private val touchX: Float,
    // Absolute Y location of the touch point of this event.
    val touchY: Float,
    // Progress of the back gesture.
    val progress: Float,
    // the edge from which the progress started from.
    val swipeEdge: Int,
) {
    /**
     * Copies the four values out of the platform BackEvent through BackEventReader.
     */
    constructor(backEvent: BackEvent) : this(
        BackEventReader.readTouchX(backEvent),
        BackEventReader.readTouchY(backEvent),
        BackEventReader.readProgress(backEvent),
        BackEventReader.readSwipeEdge(backEvent)
    )

    /**
     * touchX is private, so outside this class it shows up only in this text.
     */
    override fun toString(): String {
        return ("BackEventCompat"
                + "{touchX="
                + touchX
                + ", touchY="
                + touchY
                + ", progress="
                + progress
                + ", swipeEdge="
                + swipeEdge
                + "}")
    }

}
