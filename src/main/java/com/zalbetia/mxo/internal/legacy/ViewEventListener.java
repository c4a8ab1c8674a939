package com.zalbetia.mxo.internal.legacy;

import android.view.View;

/**
 * Told when a view that stands for an interaction is shown or hidden, with the interaction's id.
 */
public interface ViewEventListener {

    void onViewShown(String id, View view);

    void onViewHidden(String id, View view);
}
