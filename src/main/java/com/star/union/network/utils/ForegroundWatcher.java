/*
 * Measures how long the app stays in the foreground and calls back once a set total is reached.
 * Activity start and stop callbacks become messages for a private HandlerThread, which keeps the
 * count of started activities. While at least one activity is started and a delay is set, that
 * thread adds 1000 ms to a running total on each tick. When the total reaches the delay, the
 * callback runs on that thread. init registers the lifecycle callbacks and watch supplies delay
 * and callback; the total survives trips to the background and only destroy clears it.
 */
package com.star.union.network.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.concurrent.atomic.AtomicInteger;

public class ForegroundWatcher implements Application.ActivityLifecycleCallbacks {

    private static final int WHAT_ACTIVITY_STARTED = 0;
    private static final int WHAT_ACTIVITY_STOPPED = 1;
    private static final int WHAT_TICK = 2;
    private static final int INTERVAL = 1000;
    /**
     * Changed only on the handler thread but read by watch from the caller's thread.
     */
    private AtomicInteger activityCount = new AtomicInteger();
    private HandlerThread countThread = new HandlerThread("ForegroundWatcherThread");
    private Handler handler;
    private volatile boolean initialized;
    /**
     * Target foreground time in ms; while it is 0, starts and stops never begin or end a tick
     * chain.
     */
    private long delay;
    private long current;
    private Callback callback;

    public interface Callback {
        void callback();
    }

    public ForegroundWatcher() {
        countThread.start();
        handler = new Handler(countThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_ACTIVITY_STARTED: {
                        // The first started activity sends a tick at once rather than after a
                        // second, so each return to the foreground adds 1000 ms immediately.
                        if (activityCount.getAndIncrement() == 0) {
                            if (delay != 0) {
                                synchronized (ForegroundWatcher.this) {
                                    sendEmptyMessage(WHAT_TICK);
                                }
                            }
                        }
                    }
                    break;
                    case WHAT_ACTIVITY_STOPPED: {
                        // When the last activity stops, pending ticks are dropped so background
                        // time is not counted.
                        if (activityCount.decrementAndGet() == 0) {
                            if (delay != 0) {
                                synchronized (ForegroundWatcher.this) {
                                    removeMessages(WHAT_TICK);
                                }
                            }
                        }
                    }
                    break;
                    case WHAT_TICK: {
                        synchronized (ForegroundWatcher.this) {
                            current += INTERVAL;
                            // With delay 2500, ticks bring current to 1000, 2000 and 3000, and the
                            // callback fires on the third. No further tick is posted, but current
                            // keeps its value, so the next return to the foreground fires the
                            // callback again at once.
                            if (current >= delay) {
                                if (callback != null) {
                                    callback.callback();
                                }
                            } else {
                                sendEmptyMessageDelayed(WHAT_TICK, INTERVAL);
                            }
                        }
                    }
                    break;
                }
            }
        };
    }

    /**
     * Clears delay, current and callback, while the HandlerThread keeps running.
     */
    public synchronized void destroy(Application application) {
        application.unregisterActivityLifecycleCallbacks(this);
        initialized = false;
        delay = 0;
        current = 0;
        callback = null;
    }

    public void init(Application application) {
        // The volatile flag keeps repeated init calls from registering the callbacks twice.
        if (initialized) {
            return;
        }
        initialized = true;
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        handler.sendEmptyMessage(WHAT_ACTIVITY_STARTED);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        handler.sendEmptyMessage(WHAT_ACTIVITY_STOPPED);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public void watch(long delay, Callback callback) {
        synchronized (this) {
            this.delay = delay;
            this.callback = callback;
            // When an activity is already started, this begins the tick chain now, since the start
            // message that would have done so has already been handled; a chain already running
            // is replaced by it.
            if (activityCount.get() > 0) {
                handler.removeMessages(WHAT_TICK);
                handler.sendEmptyMessageDelayed(WHAT_TICK, INTERVAL);
            }
        }
    }
}
