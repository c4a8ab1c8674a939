package com.zalbetia.mxo.internal.legacy;

import app.store.MapState;
import app.store.Store;

/**
 * Defines an object that is aware of the specific store created for the SDK
 */
public abstract class StateSourceAware {
    /** Store to receive & dispatch actions */
    protected Store<MapState> stateSource;

    /**
     * Replaces any previous store. stateSource stays null until this is called.
     */
    public void setStateSource(Store<MapState> source) {
        stateSource = source;
    }
}
