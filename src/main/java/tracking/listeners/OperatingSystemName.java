package tracking.listeners;

import android.view.View;
import android.widget.ExpandableListView;

import app.elementtree.ViewElement;

/**
 * Intercepts child clicks of tracked expandable lists and forwards them to the original listener.
 */
public class OperatingSystemName extends BaseTrackingListener implements ExpandableListView.OnChildClickListener {

    /** Null when the list had no child listener before install. */
    private final ExpandableListView.OnChildClickListener wrappedListener;

    private OperatingSystemName(ExpandableListView.OnChildClickListener wrappedListener, ViewElement tracker) {
        this.tracker = tracker;
        this.wrappedListener = wrappedListener;
    }

    /** Casts the view, so a view that is not an ExpandableListView throws ClassCastException. */
    static void install(ViewElement tracker) {
        if (tracker == null || tracker.getView() == null) {
            return;
        }
        ExpandableListView list = (ExpandableListView) tracker.getView();
        Object origListener = ListenerUtils.getFieldValue(ExpandableListView.class, list, "mOnChildClickListener");
        if (origListener instanceof OperatingSystemName) {
            ((OperatingSystemName) origListener).setTracker(tracker);
            return;
        }
        OperatingSystemName interceptor = new OperatingSystemName((ExpandableListView.OnChildClickListener) origListener, tracker);
        list.setOnChildClickListener(interceptor);
        attachListener(list, interceptor);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        trackInteraction(this.tracker);
        return this.wrappedListener != null && this.wrappedListener.onChildClick(parent, view, groupPosition, childPosition, id);
    }

    @Override
    void restoreListener(View view) throws ClassCastException {
        ((ExpandableListView) view).setOnChildClickListener(wrappedListener);
    }
}
