/*
 * Extends the base visibility tracker for views that are not yet visible. On start, each found
 * view that is not VISIBLE gets a global layout listener, which reports the view as shown once a
 * layout pass finds it visible. The base start runs afterward.
 */
package com.zalbetia.mxo.internal.legacy;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.List;

import app.runtime.ViewIds;

public class DelayedVisibilityTracker extends BaseVisibilityTracker {


    DelayedVisibilityTracker(Activity activity, ViewEventListener listener) {
        super(activity, listener);
    }

    @Override
    public void start() {
        List<View> views = findViews();
        observeHiddenViews(views);

        super.start();
    }

    // Reports views that are not visible yet once a layout pass makes them visible
    void observeHiddenViews(List<View> views) {
        for (int i = 0; i < views.size(); ++i) {
            if (views.get(i).getVisibility() != View.VISIBLE) {
                final View view = views.get(i);
                // The listener is never removed, so the view is reported again on each later
                // layout pass while it stays visible.
                view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (view.getVisibility() == View.VISIBLE) {
                            onViewShown(ViewIds.idOf(view), view);
                        }
                    }
                });
            }
        }

    }
}
