package com.zalbetia.mxo.internal.legacy;

import android.app.Activity;

import app.drarevan.AssetMarkup;
import app.drarevan.DrareVanFullScreenAssetMarkup;
import app.drarevan.DrareVanMiniNotificationAssetMarkup;
import app.drarevan.MarkupPayload;
import app.optimization.OptimizationImage;
import app.optimization.OptimizationResourceKt;
import app.runtime.ResourceDataSource;
import app.serialization.JsonKt;
import app.store.Dispatcher;
import com.zalbetia.mxo.internal.services.ServiceLocator;
import com.zalbetia.mxo.internal.services.ServiceLocatorRuntimeDeclarationsKt;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Collection;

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
        BaseNotificationAction action;
        if (markup instanceof DrareVanFullScreenAssetMarkup) {
            action = new FullScreenNotificationAction();
            // A full-screen notification is its image alone: without one it is not shown.
            if (!loadImage(action, ((DrareVanFullScreenAssetMarkup) markup).getImage(), serverBaseUri)) {
                return null;
            }
        } else if (markup instanceof DrareVanMiniNotificationAssetMarkup) {
            DrareVanMiniNotificationAssetMarkup mini = (DrareVanMiniNotificationAssetMarkup) markup;
            action = new MiniNotificationAction();
            action.message = mini.getMessage().getText();
            action.textColor = mini.getMessage().getTextColorInHex();
            action.textSize = mini.getMessage().getTextSize();
            action.backgroundColor = mini.getBackgroundColorInHex();
            action.duration = mini.getPresentationTimeInMilliseconds();
            loadImage(action, mini.getImage(), serverBaseUri);
        } else {
            return null;
        }
        action.interactionPath = interactionPath;
        action.url = interactionPath;
        action.setListener(finished -> finished.finished = true);
        return action;
    }

    /**
     * Fetches the image at the markup's image-url (resolved against the server's base when relative) and
     * decodes it into the action; called off the main thread. False when there is none or it cannot be had.
     */
    private static boolean loadImage(BaseNotificationAction action, OptimizationImage image, String serverBaseUri) {
        ResourceDataSource source = ServiceLocatorRuntimeDeclarationsKt.getRuntimeResourceDataSource(ServiceLocator.getInstance());
        if (image == null || image.getUrl() == null || source == null) {
            return false;
        }
        InputStream stream = OptimizationResourceKt.fetchResource(source, URI.create(serverBaseUri).resolve(image.getUrl()));
        if (stream == null) {
            return false;
        }
        try (InputStream in = stream) {
            return action.decodeStream(in);
        } catch (IOException e) {
            return false;
        }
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

    /** The choices a tap on the notification answers with. */
    public abstract void setResponses(Collection<? extends SurveyChoice> responses);

    /** Shows the notification on the activity, or resumes it there after a suspension. */
    abstract void show(Activity activity);

    /** Keeps the notification's place while its activity is paused. */
    abstract void suspend();

    /** Takes the notification off the screen for good. */
    abstract void cancel();

    /** True once the notification was tapped, dismissed or cancelled. */
    abstract boolean isFinished();
}
