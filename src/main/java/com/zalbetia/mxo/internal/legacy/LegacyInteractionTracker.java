/*
 * Keeps a registry of views bound under string ids plus the ElementConfig tag attached to each,
 * and reports interactions to the store and the InteractionStore. bindView records a view and, on
 * its first appearance, dispatches an InteractionSend event unless the id is not among the visible
 * names or a preview session is running. putTag accepts a tag only for an id already bound, so
 * bindView must come first. Tags are captured and released when a view is unbound, on
 * clearBindings, or when the selected experience id changes. Preview and design-time flags are
 * refreshed from the store subscription until disconnect is called.
 */
package com.zalbetia.mxo.internal.legacy;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import diagnostics.InteractionLog;
import app.diagnostics.WebViewInteractionLog;

import app.interaction.util.OverlapAnalyzer;
import app.capture.DataCapture;
import app.interaction.exchange.Interaction;
import app.interaction.exchange.InteractionSendEvent;
import app.interaction.exchange.TagStore;
import app.interaction.exchange.ViewTagStore;
import activitylifecycle.ActivityLifecycleSelectorsKt;
import app.logging2.Logger2;
import app.preview.PreviewPredicates;
import app.runtime.ViewKeys;
import app.config.ExperienceSelectorsKt;
import app.config.SdkModeSelectorsKt;
import app.store.MapState;
import app.store.Store;
import app.store.StoreSubscribeKt;
import app.store.Subscription;
import app.runtime.ViewIds;

import com.zalbetia.mxo.internal.runtime.Properties;
import com.zalbetia.mxo.internal.services.ServiceFactoryLegacyDeclarationsKt;
import com.zalbetia.mxo.internal.services.ServiceLocator;
import com.zalbetia.mxo.internal.services.ServiceLocatorCommonDeclarationsKt;
import com.zalbetia.mxo.internal.services.ServiceLocatorStateDeclarationsKt;

import app.config.ElementConfig;

import kotlin.Unit;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LegacyInteractionTracker implements ViewTagStore, TagStore, Subscription {
    private final Store<MapState> stateSource;
    private final Logger2 logger;
    private final DataCapture trackingBridge;
    /**
     * Handle returned by subscribe; disconnect invokes it once and nulls it, so later calls do
     * nothing.
     */
    private Store.StateSubscription stateSubscription;
    /**
     * These three flags are rewritten on every state change; bindView suppresses sending only when
     * both isPreviewEnabled and isPreviewSession are true.
     */
    private boolean isPreviewEnabled;
    private boolean isCachingEnabled;
    private boolean isPreviewSession;
    /**
     * Starts null, so the first state seen always counts as a change, even when its experience id
     * is empty.
     */
    private String currentScreenId;
    /**
     * Bound views by id; as a ConcurrentHashMap it rejects null ids or views with
     * NullPointerException.
     */
    private final ConcurrentHashMap<String, View> viewsOnScreen = new ConcurrentHashMap<>();
    /**
     * Entries are added only by putTag, for ids that were bound at that moment.
     */
    private final ConcurrentHashMap<String, ElementConfig> propertiesByKey = new ConcurrentHashMap<>();
    private final InteractionStore interactionStore = InteractionStore.getInstance();

    LegacyInteractionTracker() {
        this(ServiceLocatorStateDeclarationsKt.getStore(ServiceLocator.getInstance()));
    }

    LegacyInteractionTracker(Store<MapState> stateSource) {
        trackingBridge = DataCapture.create();
        this.stateSource = stateSource;
        stateSubscription = StoreSubscribeKt.subscribe(this.stateSource, this::onStateChanged);
        logger = ServiceLocatorCommonDeclarationsKt.getLogger(ServiceLocator.getInstance());
    }

    /**
     * Captures each bound id's property rules and releases its tag, then drops every tag while
     * leaving the views bound, so tags must be put again.
     */
    private void releaseAll() {
        for (String id : viewsOnScreen.keySet()) {
            final ElementConfig configuration = propertiesByKey.get(id);
            if (configuration != null) {
                trackingBridge.captureInteraction(id, configuration.getPropertyRules(), interactionStore);
                interactionStore.releaseTag(id, configuration);
            }
        }
        propertiesByKey.clear();
    }

    @Nullable
    private static Properties getWebViewProperties(@NonNull View view) {
        Properties result = null;
        try {
            if (view instanceof WebView) {
                final Object objectProperties = view.getTag(ViewKeys.PROPERTIES);
                if (objectProperties instanceof Properties) {
                    result = (Properties) objectProperties;
                }
            }
        } catch (Exception e) {
            ServiceLocatorCommonDeclarationsKt.getLogger(ServiceLocator.getInstance())
                    .log(WebViewInteractionLog.ERROR_GETTING_PROPERTIES_FOR_WEBVIEW_INTERACTION, e);
        }

        return result;
    }

    @Nullable
    private Unit onStateChanged(MapState state) {
        this.isPreviewEnabled = SdkModeSelectorsKt.getInPreviewMode().invoke(state);
        this.isCachingEnabled = SdkModeSelectorsKt.getInDesignTimeMode().invoke(state);
        this.isPreviewSession = PreviewPredicates.getPreviewShown().invoke(state);
        final String experienceId = ExperienceSelectorsKt.getSelectedExperienceIdText().invoke(state);
        // Example: current "a" and new "" runs releaseAll; current "a" and new "b" runs
        // releaseAllOnChange; new "a" runs neither. Both methods capture and release the same way.
        if (!experienceId.equals(currentScreenId) && experienceId.isEmpty()) {
            releaseAll();
        } else if (!experienceId.equals(currentScreenId)) {
            releaseAllOnChange();
        }

        // Stored after releasing so the next state compares against this id.
        currentScreenId = experienceId;

        return null;
    }

    /**
     * Releases all keys in the {@link #viewsOnScreen} to remove the corresponding
     * references to the properties in {@link #propertiesByKey}.
     */
    private void releaseAllOnChange() {
        for (String id : viewsOnScreen.keySet()) {
            final ElementConfig configuration = propertiesByKey.get(id);
            if (configuration != null) {
                trackingBridge.captureInteraction(id, configuration.getPropertyRules(), interactionStore);
                interactionStore.releaseTag(id, configuration);
            }
        }

        propertiesByKey.clear();
    }

    @Override
    public void bindView(String id, View view) {
        if (ViewIds.isIgnored(view)) {
            logger.log(InteractionLog.INTERACTION_ON_SCREEN_IGNORED, null, id);
            return;
        }

        // Checked before put, so re-binding a known id replaces its view but is logged as already
        // on screen and sends nothing.
        final boolean appeared = viewsOnScreen.containsKey(id);
        viewsOnScreen.put(id, view);
        if (!appeared) {
            logger.log(InteractionLog.INTERACTION_APPEARS_ON_SCREEN, null, id);

            final MapState state = ServiceLocatorStateDeclarationsKt.getStore(ServiceLocator.getInstance()).getState();
            // The new view was put first, so the visible-name check covers it along with every
            // other bound view.
            final Set<String> names = OverlapAnalyzer.collectVisibleNames(ActivityLifecycleSelectorsKt.getActivitySelector().invoke(state), getViews());

            // send only if the id is among the collected names and no preview session is running
            if (!names.contains(id) || (isPreviewEnabled && isPreviewSession)) {
                if (isPreviewEnabled && isPreviewSession) {
                    logger.log(InteractionLog.INTERACTION_NOT_SENT_PREVIEW, null, id);
                } else {
                    logger.log(InteractionLog.INTERACTION_NOT_AVAILABLE, null, id);
                }
            } else {
                // The id must be valid URI syntax; otherwise URI.create throws after the view is
                // already recorded.
                final Interaction interaction = new Interaction(URI.create(id));
                final InteractionSendEvent.InteractionSend event = new InteractionSendEvent.InteractionSend(interaction, getWebViewProperties(view));
                stateSource.dispatch(event);
            }

            // In design-time mode the view is tracked whether or not the interaction was sent.
            if (isCachingEnabled) {
                interactionStore.trackView(id, view);
            }
        } else {
            logger.log(InteractionLog.INTERACTION_ALREADY_ON_SCREEN, null, id);
        }
    }

    @Override
    public ElementConfig getTag(String id) {
        return propertiesByKey.get(id);
    }

    @Override
    public void clearBindings() {
        // Iterates a snapshot of the ids bound at the start, since unbindView removes entries
        // during the loop.
        for (final String id : new ArrayList<>(viewsOnScreen.keySet())) {
            unbindView(id, viewsOnScreen.get(id));
        }

        viewsOnScreen.clear();
        propertiesByKey.clear();
    }

    @Override
    public void unbindView(String id, View view) {
        final View removed = this.viewsOnScreen.remove(id);
        final ElementConfig temporalProperties = propertiesByKey.get(id);
        if (temporalProperties != null) {
            trackingBridge.captureInteraction(id, temporalProperties.getPropertyRules(), interactionStore);
            interactionStore.releaseTag(id, temporalProperties);
        }

        propertiesByKey.remove(id);
        // Uses the view argument, not the removed one, which is null for unknown ids.
        interactionStore.untrackView(id, view);

        final LegacyNotificationManager notificationManager = ServiceFactoryLegacyDeclarationsKt.getOptimizationLegacyNotificationManager(ServiceLocator.getInstance());
        if (notificationManager != null) {
            notificationManager.cancel(id);
        }

        if (removed != null) {
            logger.log(InteractionLog.INTERACTION_REMOVED_FROM_SCREEN, null, id);
        } else {
            logger.log(InteractionLog.INTERACTION_ALREADY_REMOVED_FROM_SCREEN, null, id);
        }
    }

    @Override
    public void disconnect() {
        if (stateSubscription != null) {
            stateSubscription.invoke();
            stateSubscription = null;
        }
    }

    @Override
    public Set<String> getNames() {
        // Returns a copy, so callers can't change the registry through it.
        return new LinkedHashSet<>(viewsOnScreen.keySet());
    }

    @Override
    public void putTag(final String id, final ElementConfig properties) {

        // avoid adding an interaction if it is not on screen
        if (!viewsOnScreen.containsKey(id)) {
            return;
        }

        propertiesByKey.remove(id);
        propertiesByKey.put(id, properties);

        // when the tag has entries, track the view and save the tag
        if (properties.getPropertyRules().length > 0 || properties.getTrackerRules().length > 0) {
            interactionStore.trackView(id, viewsOnScreen.get(id));
            interactionStore.saveTag(id, properties);
        }

        // Runs for every accepted tag, including one with no rules.
        trackingBridge.captureAndClear(id, properties.getPropertyRules(), interactionStore);
    }

    @Override
    public List<View> getViews() {
        return new ArrayList<>(viewsOnScreen.values());
    }

    public DataCapture getDataCapture() {
        return trackingBridge;
    }
}
