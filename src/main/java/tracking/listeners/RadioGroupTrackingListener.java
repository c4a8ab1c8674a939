package tracking.listeners;

import android.view.View;
import android.widget.RadioGroup;

import app.elementtree.ViewElement;

/**
 * Intercepts check changes of tracked radio groups and forwards them to the original listener.
 */
public class RadioGroupTrackingListener extends BaseTrackingListener implements RadioGroup.OnCheckedChangeListener {

    /** Null when the group had no listener before install. */
    private final RadioGroup.OnCheckedChangeListener wrappedListener;

    private RadioGroupTrackingListener(RadioGroup.OnCheckedChangeListener wrappedListener, ViewElement tracker) {
        this.tracker = tracker;
        this.wrappedListener = wrappedListener;
    }

    /** Casts the view, so a view that is not a RadioGroup throws ClassCastException. */
    static void install(ViewElement tracker) {
        if (tracker == null || tracker.getView() == null) {
            return;
        }
        RadioGroup group = (RadioGroup) tracker.getView();
        RadioGroup.OnCheckedChangeListener origListener = ListenerUtils.getRadioGroupListener(group);
        // Already wrapped: retarget instead of wrapping again.
        if (origListener instanceof RadioGroupTrackingListener) {
            ((RadioGroupTrackingListener) origListener).setTracker(tracker);
            return;
        }
        RadioGroupTrackingListener interceptor = new RadioGroupTrackingListener(origListener, tracker);
        group.setOnCheckedChangeListener(interceptor);
        attachListener(group, interceptor);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        trackInteraction(this.tracker);
        if (this.wrappedListener != null) {
            this.wrappedListener.onCheckedChanged(group, checkedId);
        }
    }

    @Override
    void restoreListener(View view) throws ClassCastException {
        ((RadioGroup) view).setOnCheckedChangeListener(wrappedListener);
    }
}
