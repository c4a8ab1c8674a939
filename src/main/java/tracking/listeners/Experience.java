package tracking.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import app.elementtree.ViewElement;

/**
 * Intercepts selections of tracked spinners and forwards them to the original listener.
 */
public class Experience extends BaseTrackingListener implements AdapterView.OnItemSelectedListener {

    /** Null when the spinner had no listener before install. */
    private final AdapterView.OnItemSelectedListener wrappedListener;

    private Experience(AdapterView.OnItemSelectedListener wrappedListener, ViewElement tracker) {
        this.tracker = tracker;
        this.wrappedListener = wrappedListener;
    }

    /** Casts the view, so a view that is not a Spinner throws ClassCastException. */
    static void install(ViewElement tracker) {
        if (tracker == null || tracker.getView() == null) {
            return;
        }
        Spinner spinner = (Spinner) tracker.getView();
        AdapterView.OnItemSelectedListener origListener = spinner.getOnItemSelectedListener();
        if (origListener instanceof Experience) {
            ((Experience) origListener).setTracker(tracker);
            return;
        }
        Experience interceptor = new Experience(origListener, tracker);
        spinner.setOnItemSelectedListener(interceptor);
        attachListener(spinner, interceptor);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        trackInteraction(this.tracker);
        if (this.wrappedListener != null) {
            this.wrappedListener.onItemSelected(parent, view, position, id);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (this.wrappedListener != null) {
            this.wrappedListener.onNothingSelected(parent);
        }
    }

    @Override
    void restoreListener(View view) throws ClassCastException {
        ((Spinner) view).setOnItemSelectedListener(wrappedListener);
    }
}
