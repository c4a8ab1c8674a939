/*
 * Wraps a previously installed hierarchy change listener and forwards child added and removed
 * events to it, except when that listener is null or the parent is a RadioGroup; subclasses add
 * their own handling and call these methods so the wrapped listener still hears each change.
 */
package com.zalbetia.mxo.internal.legacy;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.OnHierarchyChangeListener;
import android.widget.RadioGroup;

/**
 * Abstract listener that saves the delegate on which to call superclass methods.
 */
abstract class DelegatingHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

    /**
     * Listener found on the view before wrapping; may be null.
     */
    private OnHierarchyChangeListener listener;

    DelegatingHierarchyListener(OnHierarchyChangeListener listener) {
        this.listener = listener;
    }

    OnHierarchyChangeListener getListener() {
        return listener;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        if (listener != null && !(parent instanceof RadioGroup)) {
            listener.onChildViewAdded(parent, child);
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        if (listener != null && !(parent instanceof RadioGroup)) {
            listener.onChildViewRemoved(parent, child);
        }
    }
}
