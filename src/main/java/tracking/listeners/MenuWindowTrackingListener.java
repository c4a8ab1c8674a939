package tracking.listeners;

import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.view.WindowCallbackWrapper;

import app.elementtree.ViewElement;

/**
 * Reports the items picked from an action bar's menu, which reach the activity through its
 * window's callback: the callback is wrapped, and every call still goes to the original.
 */
public class MenuWindowTrackingListener extends BaseTrackingListener {

    private final Window window;
    private final Window.Callback wrappedCallback;

    private MenuWindowTrackingListener(Window window, ViewElement tracker) {
        this.tracker = tracker;
        this.window = window;
        this.wrappedCallback = window.getCallback();
    }

    static void install(ViewElement tracker, Window window) {
        if (tracker == null || tracker.getView() == null || window == null) {
            return;
        }
        if (window.getCallback() instanceof MenuCallback) {
            ((MenuCallback) window.getCallback()).owner.setTracker(tracker);
            return;
        }
        MenuWindowTrackingListener listener = new MenuWindowTrackingListener(window, tracker);
        window.setCallback(listener.new MenuCallback(listener.wrappedCallback));
        attachListener(tracker.getView(), listener);
    }

    /** Puts the window's own callback back; the view is only the mark of the tracking. */
    @Override
    void restoreListener(View view) {
        if (window.getCallback() instanceof MenuCallback) {
            window.setCallback(wrappedCallback);
        }
    }

    private class MenuCallback extends WindowCallbackWrapper {
        final MenuWindowTrackingListener owner = MenuWindowTrackingListener.this;

        MenuCallback(Window.Callback wrapped) {
            super(wrapped);
        }

        @Override
        public boolean onMenuItemSelected(int featureId, @NonNull MenuItem item) {
            trackInteraction(tracker);
            return super.onMenuItemSelected(featureId, item);
        }
    }
}
