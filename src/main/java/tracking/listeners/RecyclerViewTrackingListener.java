package tracking.listeners;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.capture.ViewTagStore;
import app.elementtree.ViewElement;

/**
 * Reports taps on the items of tracked recycler views. Item touch listeners are added beside the
 * app's own, so nothing is wrapped: the touch is only watched, never consumed.
 */
public class RecyclerViewTrackingListener extends BaseTrackingListener implements RecyclerView.OnItemTouchListener {

    /** The item under the finger when it went down; a tap is an up on the same item. */
    private View pressedItem;

    private RecyclerViewTrackingListener(ViewElement tracker) {
        this.tracker = tracker;
    }

    /** Casts the view, so a view that is not a RecyclerView throws ClassCastException. */
    static void install(ViewElement tracker) {
        if (tracker == null || tracker.getView() == null) {
            return;
        }
        RecyclerView list = (RecyclerView) tracker.getView();
        BaseTrackingListener installed = ViewTagStore.getOwnerTracker(list);
        if (installed instanceof RecyclerViewTrackingListener) {
            installed.setTracker(tracker);
            return;
        }
        RecyclerViewTrackingListener interceptor = new RecyclerViewTrackingListener(tracker);
        list.addOnItemTouchListener(interceptor);
        attachListener(list, interceptor);
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView list, @NonNull MotionEvent event) {
        View item = list.findChildViewUnder(event.getX(), event.getY());
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            pressedItem = item;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (item != null && item == pressedItem) {
                trackInteraction(this.tracker);
            }
            pressedItem = null;
        } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            pressedItem = null;
        }
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView list, @NonNull MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    void restoreListener(View view) throws ClassCastException {
        ((RecyclerView) view).removeOnItemTouchListener(this);
    }
}
