package tracking.listeners;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

import app.capture.ViewTagStore;
import app.elementtree.ViewElement;

/**
 * Reports tab selections of tracked tab layouts. Tab listeners are added beside the app's own, so
 * nothing is wrapped.
 */
public class TabLayoutTrackingListener extends BaseTrackingListener implements TabLayout.OnTabSelectedListener {

    private TabLayoutTrackingListener(ViewElement tracker) {
        this.tracker = tracker;
    }

    /** Casts the view, so a view that is not a TabLayout throws ClassCastException. */
    static void install(ViewElement tracker) {
        if (tracker == null || tracker.getView() == null) {
            return;
        }
        TabLayout tabs = (TabLayout) tracker.getView();
        BaseTrackingListener installed = ViewTagStore.getOwnerTracker(tabs);
        if (installed instanceof TabLayoutTrackingListener) {
            installed.setTracker(tracker);
            return;
        }
        TabLayoutTrackingListener interceptor = new TabLayoutTrackingListener(tracker);
        tabs.addOnTabSelectedListener(interceptor);
        attachListener(tabs, interceptor);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        trackInteraction(this.tracker);
    }

    /** Only a newly selected tab counts. */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    void restoreListener(View view) throws ClassCastException {
        ((TabLayout) view).removeOnTabSelectedListener(this);
    }
}
