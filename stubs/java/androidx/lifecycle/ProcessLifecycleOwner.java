/*
 * Stand-in for androidx lifecycle-process's ProcessLifecycleOwner: the whole app's lifecycle,
 * STARTED while any activity is started and RESUMED while any is resumed. It counts activities
 * through the current Application's activity callbacks from get() on (the Application is looked up
 * through ActivityThread, as nothing hands it over; a get() under a new Application, as a test run
 * makes one per test, starts counting there afresh), and calls its DefaultLifecycleObserver
 * observers on each move.
 */
package androidx.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class ProcessLifecycleOwner implements LifecycleOwner, Application.ActivityLifecycleCallbacks {
    private static final ProcessLifecycleOwner INSTANCE = new ProcessLifecycleOwner();

    private final ProcessLifecycle lifecycle = new ProcessLifecycle();
    private Application application;
    private int startedCount;
    private int resumedCount;

    public static synchronized ProcessLifecycleOwner get() {
        Application current;
        try {
            current = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (INSTANCE.application != current) {
            if (INSTANCE.application != null) {
                INSTANCE.application.unregisterActivityLifecycleCallbacks(INSTANCE);
            }
            INSTANCE.application = current;
            current.registerActivityLifecycleCallbacks(INSTANCE);
            INSTANCE.startedCount = 0;
            INSTANCE.resumedCount = 0;
            INSTANCE.lifecycle.moveTo(Lifecycle.State.CREATED);
        }
        return INSTANCE;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (++startedCount == 1) {
            lifecycle.moveTo(Lifecycle.State.STARTED);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (++resumedCount == 1) {
            lifecycle.moveTo(Lifecycle.State.RESUMED);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The process drops to STARTED the moment the last activity pauses (and to CREATED when
        // the last one stops), whereas androidx's ProcessLifecycleOwner waits about 700 ms first,
        // so a configuration change there dispatches no pause or stop.
        if (resumedCount > 0 && --resumedCount == 0) {
            lifecycle.moveTo(Lifecycle.State.STARTED);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0 && --startedCount == 0) {
            lifecycle.moveTo(Lifecycle.State.CREATED);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /** Moves one state at a time, calling each observer's matching method. */
    private final class ProcessLifecycle extends Lifecycle {
        private final List<DefaultLifecycleObserver> observers = new ArrayList<>();
        private State state = State.INITIALIZED;

        @Override
        public void addObserver(LifecycleObserver observer) {
            // Any observer that is not a DefaultLifecycleObserver fails here with
            // ClassCastException, whereas androidx's Lifecycle also accepts LifecycleEventObserver
            // observers.
            DefaultLifecycleObserver o = (DefaultLifecycleObserver) observer;
            observers.add(o);
            if (state.isAtLeast(State.CREATED)) o.onCreate(ProcessLifecycleOwner.this);
            if (state.isAtLeast(State.STARTED)) o.onStart(ProcessLifecycleOwner.this);
            if (state.isAtLeast(State.RESUMED)) o.onResume(ProcessLifecycleOwner.this);
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public State getCurrentState() {
            return state;
        }

        void moveTo(State target) {
            while (state != target) {
                boolean up = state.compareTo(target) < 0;
                State from = state;
                state = State.values()[state.ordinal() + (up ? 1 : -1)];
                for (DefaultLifecycleObserver o : new ArrayList<>(observers)) {
                    if (up && state == State.CREATED) o.onCreate(ProcessLifecycleOwner.this);
                    else if (up && state == State.STARTED) o.onStart(ProcessLifecycleOwner.this);
                    else if (up) o.onResume(ProcessLifecycleOwner.this);
                    else if (from == State.RESUMED) o.onPause(ProcessLifecycleOwner.this);
                    else if (from == State.STARTED) o.onStop(ProcessLifecycleOwner.this);
                }
            }
        }
    }
}
