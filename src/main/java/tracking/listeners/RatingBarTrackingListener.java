/*
 * Replaces a rating bar's change listener with an interceptor that reports each change and then
 * passes it on to the listener it replaced, which restoreListener later puts back.
 */
package tracking.listeners;

import android.view.View;
import android.widget.RatingBar;

import app.elementtree.ViewElement;

/**
 * Intercepts rating changes of tracked rating bars and forwards them
 * to the original listener.
 */
public class RatingBarTrackingListener extends BaseTrackingListener implements RatingBar.OnRatingBarChangeListener {

    private final RatingBar.OnRatingBarChangeListener wrappedListener;

    private RatingBarTrackingListener(RatingBar.OnRatingBarChangeListener wrappedListener, ViewElement tracker) {
        this.tracker = tracker;
        this.wrappedListener = wrappedListener;
    }

    private String describeInterception() {
        return "Intercept click: " + tracker.getPath();
    }

    /**
     * Returns true only when a new interceptor was installed. If the bar already holds an
     * interceptor, that interceptor is retargeted to the new element and false is returned, so
     * listeners are never wrapped twice.
     */
    static boolean install(ViewElement tracker) {
        if (tracker == null || tracker.getView() == null) {
            return false;
        }

        RatingBar ratingBar = (RatingBar) tracker.getView();
        RatingBar.OnRatingBarChangeListener origListener = ratingBar.getOnRatingBarChangeListener();
        if ((origListener != null) && (origListener instanceof RatingBarTrackingListener)) {
            ((RatingBarTrackingListener) origListener).setTracker(tracker);
            return false;
        }

        // origListener may be null; the interceptor then only reports and forwards nothing.
        RatingBarTrackingListener interceptor = new RatingBarTrackingListener(origListener, tracker);
        ratingBar.setOnRatingBarChangeListener(interceptor);

        attachListener(tracker.getView(), interceptor);
        return true;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
        getLogger().info(null, this::describeInterception);
        // Reporting happens before the wrapped listener runs, so a change is recorded even if that
        // listener throws.
        trackInteraction(this.tracker);
        if (this.wrappedListener != null) {
            this.wrappedListener.onRatingChanged(ratingBar, v, b);
        }
    }

    @Override
    void restoreListener(View view) throws ClassCastException {
        ((RatingBar)view).setOnRatingBarChangeListener(wrappedListener);
    }
}
