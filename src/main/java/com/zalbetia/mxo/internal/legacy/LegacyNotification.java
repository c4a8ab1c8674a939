package com.zalbetia.mxo.internal.legacy;

import android.app.Activity;

import app.store.Dispatcher;

/**
 * An optimization shown as the SDK's own notification over the screen of the interaction it
 * answered: shown on the resumed activity, suspended while it is paused, cancelled when the
 * interaction leaves the screen.
 */
public abstract class LegacyNotification {

    protected final String interactionPath;
    protected Dispatcher store;
    protected boolean automatic;

    protected LegacyNotification(String interactionPath) {
        this.interactionPath = interactionPath;
    }

    public String getInteractionPath() {
        return interactionPath;
    }

    public void setStore(Dispatcher store) {
        this.store = store;
    }

    public void setAutomatic(boolean automatic) {
        this.automatic = automatic;
    }

    /** Shows the notification on the activity, or resumes it there after a suspension. */
    abstract void show(Activity activity);

    /** Keeps the notification's place while its activity is paused. */
    abstract void suspend();

    /** Takes the notification off the screen for good. */
    abstract void cancel();

    /** True once the notification was tapped, dismissed or cancelled. */
    abstract boolean isFinished();
}
