/*
 * Wraps listeners on tracked views so that each user interaction is reported to the state store
 * before the view's own listener runs. Subclasses install themselves through attachListener, keep
 * the matched element in the shared tracker field, and call trackInteraction from their callbacks.
 * trackInteraction looks up the element's configuration by its name, then dispatches captured text
 * properties and then matching tracker names. ejectTracking undoes an install by finding the
 * owning listener recorded on the view and asking it to restore the original listener.
 */
package tracking.listeners;

import android.view.View;

import androidx.collection.ArrayMap;

import app.capture.ViewTagStore;
import app.capture.ViewText;
import app.capture.CaptureState;

import com.zalbetia.mxo.internal.legacy.ElementLocator;
import com.zalbetia.mxo.internal.runtime.Properties;
import com.zalbetia.mxo.internal.services.ServiceFactoryLegacyDeclarationsKt;
import com.zalbetia.mxo.internal.services.ServiceLocator;
import com.zalbetia.mxo.internal.services.ServiceLocatorCommonDeclarationsKt;
import com.zalbetia.mxo.internal.services.ServiceLocatorStateDeclarationsKt;

import app.config.SdkModeSelectorsKt;

import app.interaction.exchange.Interaction;
import app.interaction.exchange.InteractionSendEvent;
import app.interaction.exchange.TagStore;

import app.elementtree.ElementUtils;
import app.elementtree.ViewElement;

import app.config.ElementConfig;
import app.config.PropertyRule;
import app.config.TrackerRule;

import app.logging2.Logger2;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import app.store.Dispatcher;
import app.store.MapState;
import app.store.Store;

/**
 * Base class for listeners that report interactions of tracked views.
 */
public abstract class BaseTrackingListener {

    /**
     * current tracked element
     */
    protected ViewElement tracker;

    /**
     * Removes the tracking listener from a view and restores the original one.
     * @param view to clean from
     */
    public static void ejectTracking(View view) {
        getLogger().debug(null, BaseTrackingListener::getEjectingMessage);
        // Only views marked as reported carry an owner listener; any other view is left untouched
        // and just logged.
        if (ViewTagStore.isReported(view)) {
            BaseTrackingListener holder = ViewTagStore.getOwnerTracker(view);
            if (holder != null) {
                // A ClassCastException from restoreListener is only logged, and the view is still
                // unmarked below, so a failed restore does not leave it flagged as tracked.
                try {
                    holder.restoreListener(view);
                } catch (ClassCastException ex) {
                    getLogger().error(null, BaseTrackingListener::getEjectErrorMessage);
                }
                // Runs after the original listener is put back, and drops the owner reference
                // stored by attachListener.
                ViewTagStore.setSiblingTracking(view, false, null);
            } else {
                getLogger().debug(null, BaseTrackingListener::getNullHolderMessage);
            }
        } else {
            getLogger().debug(null, BaseTrackingListener::getNoTrackersMessage);
        }
    }

    /**
     * Returns a declared field with a given name in a given class. No error is propagated
     *  so the call is safe
     * @param itemClass to scan for a field
     * @param holderFieldName to scan
     * @return java.lang.reflect.Field or null if field not found
     */
    protected static Field getDeclaredFieldSafely(Class itemClass, String holderFieldName) {
        // getDeclaredField searches only the given class, not its superclasses; any exception,
        // such as NoSuchFieldException or SecurityException, is logged at debug level and turned
        // into null, so callers must check for null.
        Field field = null;
        try {
            field = itemClass.getDeclaredField(holderFieldName);
        } catch (Exception ex) {
            getLogger().debug(null, () -> getFieldNotFoundMessage(itemClass, ex));
        }
        return field;
    }

    protected static Logger2 getLogger() {
        return ServiceLocatorCommonDeclarationsKt.getLogger(ServiceLocator.getInstance());
    }

    private static String getEjectingMessage() {
        return "OneBaseListener: Ejecting tracking from given element";
    }

    private static String getNullHolderMessage() {
        return "OneBaseListener: Tracking is detected, but it's reference in holder is null";
    }

    private static String getEjectErrorMessage() {
        return "OneBaseListener: Error while ejecting tracking from view";
    }

    private static String getNoTrackersMessage() {
        return "OneBaseListener: No trackers detected";
    }

    private static String getFieldNotFoundMessage(Class itemClass, Exception ex) {
        return itemClass.getSimpleName() + " - Reflection: Field not found " + ex.getMessage();
    }

    /**
     * Resolves each property rule's path relative to the tracked element, reads the found view's
     * text, and dispatches all values in one CaptureAttributes action keyed by the element name.
     */
    private void reportProperties(ElementConfig tag, ViewElement tracker) {
        PropertyRule[] propertyRules = tag.getPropertyRules();
        if (propertyRules == null) {
            return;
        }

        ArrayMap<String,String> properties = new ArrayMap<>();

        // Rules whose path finds no element are skipped, text-read failures are logged and
        // skipped, and a repeated key keeps the last value read.
        for (int i = 0; i < propertyRules.length; ++i) {
            ViewElement element = ElementLocator.findElement(propertyRules[i].getPath(), tracker);
            if (element != null) {
                try {
                    String value = ViewText.getText(element.getView());
                    properties.put(propertyRules[i].getKey(), value);
                } catch (Exception e) {
                    getLogger().error(e, null);
                }
            }
        }

        // Nothing is dispatched when no rule produced a value, so the store never receives an
        // empty attribute set.
        if (properties.isEmpty()) {
            return;
        }

        Dispatcher storage = ServiceLocatorStateDeclarationsKt.getStore(ServiceLocator.getInstance());
        if (storage != null) {
            // URI.create throws IllegalArgumentException if the element name is not a valid URI.
            storage.dispatch(new CaptureState.CaptureAttributes(new Interaction(URI.create(tracker.getName())), new Properties(properties)));
        }
    }

    /**
     * Collects the names of tracker rules that match the element's path and sends them as
     * properties with empty values.
     */
    private void reportMatchingTrackers(ElementConfig tag, ViewElement tracker) {
        TrackerRule[] trackerRules = tag.getTrackerRules();
        if (trackerRules == null) {
            return;
        }

        List<String> matches = new ArrayList<>();

        for (int i = 0; i < trackerRules.length; ++i) {
            // && binds tighter than ||, so a rule matches on a full regex match, an exact path
            // match, or a partial match only when the rule allows it. Example: with three rules
            // where only the first two match, matches holds those two names.
            if (trackerRules[i].getPattern().matcher(tracker.getPath()).matches()
                    || trackerRules[i].getPath().equals(tracker.getPath())
                    || trackerRules[i].isPartialMatch() && ElementUtils.matchesPartially(trackerRules[i].getPath(), tracker.getPath())) {
                matches.add(trackerRules[i].getName());
            }
        }

        if (matches.size() == 0) {
            return;
        }

        Dispatcher storage = ServiceLocatorStateDeclarationsKt.getStore(ServiceLocator.getInstance());
        if (storage != null) {
            // Continuing the example, the two names become keys mapped to "", giving a two-entry
            // property map.
            ArrayMap<String, String> properties = new ArrayMap<>(matches.size());

            for (String prop : matches) {
                properties.put(prop, "");
            }

            Properties props = new Properties(properties);
            Interaction interaction = new Interaction(URI.create(tracker.getName()));

            storage.dispatch(new InteractionSendEvent.InteractionSendProperties(interaction, props));
        }
    }

    /**
     * links listener with a listener-host (sibling)
     */
    static void attachListener(View view, BaseTrackingListener listener) {
        ViewTagStore.setSiblingTracking(view, true, listener);
    }

    /**
     * Puts the original listener back on the view.
     */
    abstract void restoreListener(View view) throws ClassCastException;

    /**
     * Skips all reporting in design-time mode, when no tag store is available, or when the element
     * name has no configuration; otherwise reports properties first, then tracker matches.
     */
    protected void trackInteraction(ViewElement tracker) {
        Store<MapState> dispatcher = ServiceLocatorStateDeclarationsKt.getStore(ServiceLocator.getInstance());
        MapState state = dispatcher.getState();

        if ((Boolean) SdkModeSelectorsKt.getInDesignTimeMode().invoke(state)) {
            return;
        }

        TagStore tagStore = ServiceFactoryLegacyDeclarationsKt.getInteractionsRuntimeWebCache(ServiceLocator.getInstance());
        if (tagStore == null ) {
            return;
        }

        // The configuration is looked up by the tracked element's name, which also becomes the
        // interaction URI in both reports.
        ElementConfig tag = tagStore.getTag(tracker.getName());
        if (tag == null) {
            return;
        }

        reportProperties(tag, tracker);
        reportMatchingTrackers(tag, tracker);
    }

    protected void setTracker(ViewElement tracker) {
        this.tracker = tracker;
    }
}
