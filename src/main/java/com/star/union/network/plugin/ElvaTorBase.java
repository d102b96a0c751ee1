/*
 * Base of the two plug-in fronts, ElvaTorEvent and StarAccount: each loads its implementation by
 * class name and reports whether that worked.
 */
package com.star.union.network.plugin;

import android.app.Activity;
import android.app.Application;

public abstract class ElvaTorBase {
    public abstract boolean init(String className, Application application, Activity activity);
}
