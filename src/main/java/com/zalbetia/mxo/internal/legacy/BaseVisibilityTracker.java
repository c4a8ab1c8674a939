package com.zalbetia.mxo.internal.legacy;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import app.runtime.ViewIds;

/**
 * Reports the views of an activity that carry an interaction id: shown when they are visible at
 * the start or when they join the tree, hidden when they leave it. Views are reported from the
 * root to the leaves.
 */
public class BaseVisibilityTracker extends AbstractViewEventNotifier {

    protected final Activity activity;
    private final ViewFilter order = new ViewHierarchySorter();

    BaseVisibilityTracker(Activity activity, ViewEventListener listener) {
        super(listener);
        this.activity = activity;
    }

    /** The views under the activity's content view that carry an interaction id. */
    List<View> findViews() {
        List<View> views = new ArrayList<>();
        collect(activity.findViewById(android.R.id.content), views);
        return order.filterViews(views);
    }

    private static void collect(View view, List<View> views) {
        if (view == null || ViewIds.isIgnored(view)) {
            return;
        }
        if (ViewIds.idOf(view) != null) {
            views.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), views);
            }
        }
    }

    @Override
    public void start() {
        scanAll();
    }

    @Override
    public void scanAll() {
        for (View view : findViews()) {
            if (view.getVisibility() == View.VISIBLE) {
                onViewShown(ViewIds.idOf(view), view);
            }
        }
    }

    @Override
    public boolean handleViewAppeared(View view) {
        List<View> views = new ArrayList<>();
        collect(view, views);
        boolean reported = false;
        for (View tagged : order.filterViews(views)) {
            if (tagged.getVisibility() == View.VISIBLE) {
                onViewShown(ViewIds.idOf(tagged), tagged);
                reported = true;
            }
        }
        return reported;
    }

    @Override
    public boolean handleViewDisappeared(View view) {
        List<View> views = new ArrayList<>();
        collect(view, views);
        for (View tagged : views) {
            onViewHidden(ViewIds.idOf(tagged), tagged);
        }
        return !views.isEmpty();
    }
}
