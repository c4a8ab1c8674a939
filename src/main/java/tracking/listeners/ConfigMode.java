package tracking.listeners;

import android.view.View;
import android.widget.AdapterView;

import app.elementtree.ViewElement;

/**
 * Intercepts item clicks of tracked list, grid and stack views and forwards them to the original
 * listener.
 */
public class ConfigMode extends BaseTrackingListener implements AdapterView.OnItemClickListener {

    /** Null when the view had no listener before install. */
    private final AdapterView.OnItemClickListener wrappedListener;

    private ConfigMode(AdapterView.OnItemClickListener wrappedListener, ViewElement tracker) {
        this.tracker = tracker;
        this.wrappedListener = wrappedListener;
    }

    /** Casts the view, so a view that is not an AdapterView throws ClassCastException. */
    static void install(ViewElement tracker) {
        if (tracker == null || tracker.getView() == null) {
            return;
        }
        AdapterView<?> list = (AdapterView<?>) tracker.getView();
        AdapterView.OnItemClickListener origListener = list.getOnItemClickListener();
        if (origListener instanceof ConfigMode) {
            ((ConfigMode) origListener).setTracker(tracker);
            return;
        }
        ConfigMode interceptor = new ConfigMode(origListener, tracker);
        list.setOnItemClickListener(interceptor);
        attachListener(list, interceptor);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        trackInteraction(this.tracker);
        if (this.wrappedListener != null) {
            this.wrappedListener.onItemClick(parent, view, position, id);
        }
    }

    @Override
    void restoreListener(View view) throws ClassCastException {
        ((AdapterView<?>) view).setOnItemClickListener(wrappedListener);
    }
}
