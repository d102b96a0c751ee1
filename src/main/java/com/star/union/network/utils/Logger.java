/*
 * All log-level methods have empty bodies, so messages are discarded whatever DEBUG holds.
 * exception hands a Throwable to a Crashlytics bridge class found by reflection, and does nothing
 * when that class or its method is absent. isPresent reports whether a class name loads.
 */
package com.star.union.network.utils;

public class Logger {
    public static boolean DEBUG = true;

    private static final String tag = "ElvaTorSDK";
    private static final String CRASHLYTICS_BRIDGE_CLASS = "com.star.union.elvator.FirebaseCrashlyticsBridge";

    public static void d(String msg) {
    }

    public static void i(String msg) {
    }

    public static void w(String msg) {
    }

    public static void e(String msg) {
    }

    public static void e(String msg, Throwable error) {
    }

    public static void error(String msg) {
    }

    public static void exception(String msg) {
        // Wrapping the message in a new Exception gives the report a stack trace that starts here.
        exception(msg, new Exception(msg));
    }

    public static void exception(String msg, Throwable error) {
        // 通过反射上报到 Crashlytics，未集成时忽略
        try {
            Class binder = Class.forName(CRASHLYTICS_BRIDGE_CLASS);
            // A null target means recordException must be a static method taking a Throwable.
            binder.getMethod("recordException", new Class[]{Throwable.class}).invoke(null, error);
        } catch (Throwable ignore) {
        }
    }

    public static boolean isPresent(String className) {
        // Only ClassNotFoundException is caught; other loading errors reach the caller.
        try {
            Thread.currentThread().getContextClassLoader().loadClass(className);
            return true;
        } catch (ClassNotFoundException ignore) {
            return false;
        }
    }

    public static void setDebug(boolean dbg){
        DEBUG = dbg;
    }
}
