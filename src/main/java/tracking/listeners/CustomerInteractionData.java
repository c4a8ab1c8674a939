package tracking.listeners;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionMenuView;

import app.elementtree.ViewElement;

/**
 * Intercepts item clicks of a tracked toolbar menu (an AndroidX action menu view outside an action
 * bar) and forwards them to the original listener, whose answer is kept.
 */
public class CustomerInteractionData extends BaseTrackingListener implements ActionMenuView.OnMenuItemClickListener {

    /** Null when the menu had no listener before install. */
    private final ActionMenuView.OnMenuItemClickListener wrappedListener;

    private CustomerInteractionData(ActionMenuView.OnMenuItemClickListener wrappedListener, ViewElement tracker) {
        this.tracker = tracker;
        this.wrappedListener = wrappedListener;
    }

    /** Casts the view, so a view that is not an AndroidX ActionMenuView throws ClassCastException. */
    static void install(ViewElement tracker) {
        if (tracker == null || tracker.getView() == null) {
            return;
        }
        ActionMenuView menu = (ActionMenuView) tracker.getView();
        Object origListener = ListenerUtils.getFieldValue(ActionMenuView.class, menu, "mOnMenuItemClickListener");
        if (origListener instanceof CustomerInteractionData) {
            ((CustomerInteractionData) origListener).setTracker(tracker);
            return;
        }
        CustomerInteractionData interceptor = new CustomerInteractionData((ActionMenuView.OnMenuItemClickListener) origListener, tracker);
        menu.setOnMenuItemClickListener(interceptor);
        attachListener(menu, interceptor);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        trackInteraction(this.tracker);
        return this.wrappedListener != null && this.wrappedListener.onMenuItemClick(item);
    }

    @Override
    void restoreListener(View view) throws ClassCastException {
        ((ActionMenuView) view).setOnMenuItemClickListener(wrappedListener);
    }
}
