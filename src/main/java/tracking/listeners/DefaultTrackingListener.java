package tracking.listeners;

import android.view.View;

import java.lang.reflect.Field;

import app.capture.ViewTagStore;
import app.elementtree.ViewElement;

/**
 * Tracks clicks on an element's view: the view's own click listener still runs, then the click is
 * reported for the element's interaction. Installed once per view; ejecting it puts the view's own
 * listener back.
 */
public class DefaultTrackingListener extends BaseTrackingListener implements View.OnClickListener {

    private final View.OnClickListener original;

    private DefaultTrackingListener(View.OnClickListener original) {
        this.original = original;
    }

    public static void install(ViewElement element) {
        View view = element.getView();
        if (view == null) return;
        if (ViewTagStore.isReported(view)) {
            BaseTrackingListener installed = ViewTagStore.getOwnerTracker(view);
            if (installed != null) {
                installed.setTracker(element);
                return;
            }
        }
        DefaultTrackingListener listener = new DefaultTrackingListener(getClickListener(view));
        listener.setTracker(element);
        view.setOnClickListener(listener);
        attachListener(view, listener);
    }

    /** The click listener a view holds, read from its listener info; null when it has none. */
    private static View.OnClickListener getClickListener(View view) {
        try {
            Field infoField = getDeclaredFieldSafely(View.class, "mListenerInfo");
            if (infoField == null) return null;
            infoField.setAccessible(true);
            Object info = infoField.get(view);
            if (info == null) return null;
            Field clickField = getDeclaredFieldSafely(info.getClass(), "mOnClickListener");
            if (clickField == null) return null;
            clickField.setAccessible(true);
            return (View.OnClickListener) clickField.get(info);
        } catch (Exception e) {
            getLogger().error(e, null);
            return null;
        }
    }

    @Override
    public void onClick(View view) {
        if (original != null) original.onClick(view);
        trackInteraction(tracker);
    }

    @Override
    void restoreListener(View view) throws ClassCastException {
        view.setOnClickListener(original);
    }
}
