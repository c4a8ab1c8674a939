/*
 * Forwards view shown and hidden events to one ViewEventListener and does nothing while that
 * listener is null. Subclasses call these methods when they detect a change.
 */
package com.zalbetia.mxo.internal.legacy;

import android.view.View;

public abstract class AbstractViewEventNotifier implements ViewTracker {

    protected ViewEventListener listener;

    AbstractViewEventNotifier(ViewEventListener listener) {
        this.listener = listener;
    }

    protected void onViewHidden(String id, View view) {
        if (listener != null) {
            listener.onViewHidden(id, view);
        }
    }

    public void onViewShown(String id, View view) {
        if (listener != null) {
            listener.onViewShown(id, view);
        }
    }
}
