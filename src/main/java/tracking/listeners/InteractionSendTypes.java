package tracking.listeners;

import android.view.View;
import android.widget.ExpandableListView;

import app.elementtree.ViewElement;

/**
 * Intercepts group clicks of tracked expandable lists and forwards them to the original listener;
 * without one the list expands or collapses the group itself.
 */
public class InteractionSendTypes extends BaseTrackingListener implements ExpandableListView.OnGroupClickListener {

    /** Null when the list had no group listener before install. */
    private final ExpandableListView.OnGroupClickListener wrappedListener;

    private InteractionSendTypes(ExpandableListView.OnGroupClickListener wrappedListener, ViewElement tracker) {
        this.tracker = tracker;
        this.wrappedListener = wrappedListener;
    }

    /** Casts the view, so a view that is not an ExpandableListView throws ClassCastException. */
    static void install(ViewElement tracker) {
        if (tracker == null || tracker.getView() == null) {
            return;
        }
        ExpandableListView list = (ExpandableListView) tracker.getView();
        Object origListener = ListenerUtils.getFieldValue(ExpandableListView.class, list, "mOnGroupClickListener");
        if (origListener instanceof InteractionSendTypes) {
            ((InteractionSendTypes) origListener).setTracker(tracker);
            return;
        }
        InteractionSendTypes interceptor = new InteractionSendTypes((ExpandableListView.OnGroupClickListener) origListener, tracker);
        list.setOnGroupClickListener(interceptor);
        attachListener(list, interceptor);
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        trackInteraction(this.tracker);
        return this.wrappedListener != null && this.wrappedListener.onGroupClick(parent, view, groupPosition, id);
    }

    @Override
    void restoreListener(View view) throws ClassCastException {
        ((ExpandableListView) view).setOnGroupClickListener(wrappedListener);
    }
}
