package tracking.listeners;

import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.navigation.NavigationView;

import app.elementtree.ViewElement;

/**
 * Intercepts item selections of tracked navigation views and forwards them to the original
 * listener, whose answer is kept.
 */
public class NavigationViewTrackingListener extends BaseTrackingListener implements NavigationView.OnNavigationItemSelectedListener {

    /** Null when the view had no listener before install. */
    private final NavigationView.OnNavigationItemSelectedListener wrappedListener;

    private NavigationViewTrackingListener(NavigationView.OnNavigationItemSelectedListener wrappedListener, ViewElement tracker) {
        this.tracker = tracker;
        this.wrappedListener = wrappedListener;
    }

    /** Casts the view, so a view that is not a NavigationView throws ClassCastException. */
    static void install(ViewElement tracker) {
        if (tracker == null || tracker.getView() == null) {
            return;
        }
        NavigationView navigation = (NavigationView) tracker.getView();
        Object origListener = ListenerUtils.getFieldValue(NavigationView.class, navigation, "listener");
        if (origListener instanceof NavigationViewTrackingListener) {
            ((NavigationViewTrackingListener) origListener).setTracker(tracker);
            return;
        }
        NavigationViewTrackingListener interceptor = new NavigationViewTrackingListener((NavigationView.OnNavigationItemSelectedListener) origListener, tracker);
        navigation.setNavigationItemSelectedListener(interceptor);
        attachListener(navigation, interceptor);
    }

    /** Without an original listener the item is not shown as selected. */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        trackInteraction(this.tracker);
        return this.wrappedListener != null && this.wrappedListener.onNavigationItemSelected(item);
    }

    @Override
    void restoreListener(View view) throws ClassCastException {
        ((NavigationView) view).setNavigationItemSelectedListener(wrappedListener);
    }
}
