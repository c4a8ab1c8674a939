package tracking.listeners;

import android.view.View;
import android.widget.TabHost;

import androidx.fragment.app.FragmentTabHost;

import app.elementtree.ViewElement;

/**
 * Intercepts tab changes of tracked tab hosts and forwards them to the original listener. A
 * fragment tab host keeps the app's listener in a field of its own.
 */
public class ModeStatus extends BaseTrackingListener implements TabHost.OnTabChangeListener {

    /** Null when the host had no listener before install. */
    private final TabHost.OnTabChangeListener wrappedListener;

    private ModeStatus(TabHost.OnTabChangeListener wrappedListener, ViewElement tracker) {
        this.tracker = tracker;
        this.wrappedListener = wrappedListener;
    }

    /** Casts the view, so a view that is not a TabHost throws ClassCastException. */
    static void install(ViewElement tracker) {
        if (tracker == null || tracker.getView() == null) {
            return;
        }
        TabHost host = (TabHost) tracker.getView();
        Class<?> owner = host instanceof FragmentTabHost ? FragmentTabHost.class : TabHost.class;
        Object origListener = ListenerUtils.getFieldValue(owner, host, "mOnTabChangeListener");
        if (origListener instanceof ModeStatus) {
            ((ModeStatus) origListener).setTracker(tracker);
            return;
        }
        ModeStatus interceptor = new ModeStatus((TabHost.OnTabChangeListener) origListener, tracker);
        host.setOnTabChangedListener(interceptor);
        attachListener(host, interceptor);
    }

    @Override
    public void onTabChanged(String tabId) {
        trackInteraction(this.tracker);
        if (this.wrappedListener != null) {
            this.wrappedListener.onTabChanged(tabId);
        }
    }

    @Override
    void restoreListener(View view) throws ClassCastException {
        ((TabHost) view).setOnTabChangedListener(wrappedListener);
    }
}
