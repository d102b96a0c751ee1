/*
 * Turns whole-app foreground and background transitions, as reported by ProcessLifecycleOwner,
 * into FhLiveAnalytics pause, resume and session events. onStop records the background moment in
 * FhStandardIdsStore and schedules a pause event. onStart reads that mark back, starts a new
 * session if the gap reached the timeout, and schedules a resume. Events are debounced on the main
 * thread so rapid switches report only the last transition.
 */
package com.star.union.elvator.event;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.star.union.network.utils.Logger;

final class FhAppLifecycleTracker implements DefaultLifecycleObserver {
    private static final long EVENT_DEBOUNCE_MS = 1000L;
    // Background time after which a new session is started
    private static final long SESSION_TIMEOUT_MS = 3 * 60 * 1000L;
    private final Application app;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Runnable pendingPause;
    private Runnable pendingResume;
    private boolean hasPausedOnce;

    FhAppLifecycleTracker(Application app) {
        this.app = app;
    }

    void register() {
        // Lifecycle observers must be added on the main thread, so calls from other threads are
        // posted there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            attachProcessLifecycle();
        } else {
            main.post(this::attachProcessLifecycle);
        }
    }

    private void attachProcessLifecycle() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Each schedule cancels both pending events before posting, so a stop followed by a start
     * within 1000 ms drops the pause and only the resume is logged.
     */
    private void schedulePause() {
        if (pendingResume != null) {
            main.removeCallbacks(pendingResume);
            pendingResume = null;
        }
        if (pendingPause != null) {
            main.removeCallbacks(pendingPause);
        }
        pendingPause = () -> FhLiveAnalytics.logGamePause(app);
        main.postDelayed(pendingPause, EVENT_DEBOUNCE_MS);
    }

    private void scheduleResume() {
        if (pendingPause != null) {
            main.removeCallbacks(pendingPause);
            pendingPause = null;
        }
        if (pendingResume != null) {
            main.removeCallbacks(pendingResume);
        }
        pendingResume = () -> FhLiveAnalytics.logGameResume(app);
        main.postDelayed(pendingResume, EVENT_DEBOUNCE_MS);
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        long backgroundElapsed = FhStandardIdsStore.getBackgroundElapsed(app);
        long nowElapsed = SystemClock.elapsedRealtime();
        FhStandardIdsStore.clearBackgroundMark(app);
        // Both sides use elapsedRealtime, so wall-clock changes don't affect the gap; e.g. stopped
        // at 1,000,000 and started at 1,200,000 gives 200,000 ms, at least the 180,000 ms timeout,
        // so the session rotates.
        if (hasPausedOnce && backgroundElapsed > 0L) {
            long gapMs = nowElapsed - backgroundElapsed;
            if (gapMs >= SESSION_TIMEOUT_MS) {
                FhStandardIdsStore.rotateSessionId(app);
                FhLiveAnalytics.logSessionStart(app, true);
                Logger.d("FhLive: new session after " + gapMs + "ms background");
            }
        }
        // The first start after launch is skipped, so a resume is only logged after a real stop.
        if (hasPausedOnce) {
            scheduleResume();
        }
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        hasPausedOnce = true;
        FhStandardIdsStore.markBackgroundRealtime(app, SystemClock.elapsedRealtime());
        schedulePause();
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }
}
