package com.zalbetia.mxo.internal.legacy;

import android.view.View;

/**
 * Follows the views of one activity: started once the activity's views are laid out, then told of
 * each view that is added to or removed from the tree. A handler returns true when the view was
 * one it reports.
 */
public interface ViewTracker {

    /** Starting a tracker scans the whole screen once. */
    default void start() {
        scanAll();
    }

    void scanAll();

    boolean handleViewAppeared(View view);

    boolean handleViewDisappeared(View view);
}
