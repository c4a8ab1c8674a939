package com.zalbetia.mxo.internal.legacy;

import android.app.Activity;

import app.drarevan.AssetMarkup;
import app.drarevan.DrareVanMiniNotificationAssetMarkup;
import app.drarevan.MarkupPayload;
import app.serialization.JsonKt;
import app.store.Dispatcher;

/**
 * An optimization shown as the SDK's own notification over the screen of the interaction it
 * answered: shown on the resumed activity, suspended while it is paused, cancelled when the
 * interaction leaves the screen.
 */
public abstract class LegacyNotification {

    protected String interactionPath;
    protected Dispatcher dispatcher;
    protected boolean automatic;

    /**
     * The notification that the markup of an optimization of the interaction at interactionPath
     * describes, or null when the markup is no notification this code shows.
     */
    public static LegacyNotification create(String interactionPath, MarkupPayload payload, String serverBaseUri) {
        AssetMarkup markup = AssetMarkup.Companion.fromJson(JsonKt.createJson(), payload.getValue());
        if (!(markup instanceof DrareVanMiniNotificationAssetMarkup)) {
            return null;
        }
        DrareVanMiniNotificationAssetMarkup mini = (DrareVanMiniNotificationAssetMarkup) markup;
        MiniNotificationAction action = new MiniNotificationAction();
        action.interactionPath = interactionPath;
        action.url = interactionPath;
        action.message = mini.getMessage().getText();
        action.textColor = mini.getMessage().getTextColorInHex();
        action.textSize = mini.getMessage().getTextSize();
        action.backgroundColor = mini.getBackgroundColorInHex();
        action.duration = mini.getPresentationTimeInMilliseconds();
        action.setListener(finished -> finished.finished = true);
        return action;
    }

    public String getInteractionPath() {
        return interactionPath;
    }

    public void setStore(Dispatcher store) {
        this.dispatcher = store;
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
