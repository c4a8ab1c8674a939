package com.norrebex.mobile.detection.agent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.ArrayList;
import java.util.List;

import core.ObserverState;

/**
 * Lifecycle observer responsible for detecting transitions of the application
 * between background and foreground states.
 */
public final class NorrebexAppLifecycleObserver implements LifecycleObserver {

    /**
     * Singleton instance of the foreground/background observer.
     * <p>
     * It maintains the current observation state and notifies interested
     * listeners when the application moves between background and foreground.
     */
    public static final NorrebexAppLifecycleObserver INSTANCE = new NorrebexAppLifecycleObserver();

    /**
     * Starts as STARTED, so the ON_START at launch notifies no one. Foreground callbacks begin
     * only after the first ON_STOP.
     */
    public ObserverState state = ObserverState.STARTED;
    public final List<Listener> observers = new ArrayList<>();

    /**
     * Callback interface for receiving application foreground and background transitions.
     */
    public interface Listener {
        void onForeground();
        void onBackground();
    }

    /**
     * Called by the Android lifecycle framework when the application
     * transitions to the background state.
     * <p>
     * Internal observers are notified whenever the process stops.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public final void onMoveToBackground() {

        // Once OBSERVING, the state never returns to STARTED in this class.
        if(state != ObserverState.OBSERVING) state = ObserverState.OBSERVING;

        // Every stop notifies listeners. A listener must not add to or remove from the list inside
        // its callback, or the iteration throws ConcurrentModificationException.
        for (Listener l : observers) l.onBackground();

    }

    /**
     * Called by the Android lifecycle framework when the application
     * becomes visible or returns to the foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public final void onMoveToForeground() {

        switch (state) {
            case STARTED:
                break;
            case OBSERVING:
                for (Listener l : observers) l.onForeground();
                break;
        }
    }
}
