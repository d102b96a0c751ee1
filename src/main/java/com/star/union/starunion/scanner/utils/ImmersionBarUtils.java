/*
 * Sets the status bar to a colour resource; Window.setStatusBarColor needs Android 5.0 (API 21) or
 * later.
 */
package com.star.union.starunion.scanner.utils;

import android.app.Activity;

/** Colours the screen's status bar. */
public class ImmersionBarUtils {
    public static void setStatusBarColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
    }
}
