package com.zalbetia.mxo.internal.legacy;

import android.app.Activity;
import android.view.View;

import androidx.collection.ArrayMap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.config.ElementConfig;
import app.config.TrackerRule;
import app.elementtree.NodeMatcher;
import app.elementtree.ViewElement;
import app.store.MapState;

import com.zalbetia.mxo.internal.services.ServiceFactoryRunTimeLegacyDeclarationsKt;
import com.zalbetia.mxo.internal.services.ServiceLocator;
import com.zalbetia.mxo.internal.services.ServiceLocatorStateDeclarationsKt;

import activitylifecycle.ActivityLifecycleSelectorsKt;

import tracking.listeners.TrackerDispatcher;

/**
 * The process-wide record of the interactions on screen whose views are tracked, and of the
 * backend's answer (tag) saved for each. The elements of an interaction are read from its view
 * each time they are asked for, so they follow the view tree as it changes.
 */
public final class InteractionStore implements InteractionRegistry {

    private static final InteractionStore INSTANCE = new InteractionStore();

    private final ConcurrentHashMap<String, View> views = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, ElementConfig> tags = new ConcurrentHashMap<>();

    private InteractionStore() {}

    public static InteractionStore getInstance() {
        return INSTANCE;
    }

    public void trackView(String id, View view) {
        if (view != null) views.put(id, view);
    }

    /** Only the view that is tracked under the id is untracked. */
    public void untrackView(String id, View view) {
        if (view != null) views.remove(id, view);
    }

    /**
     * Saves the tag and tracks the use of the elements its trackers name, as their type is used
     * (a click, a check, a rating, a selection): a use is reported for the interaction.
     */
    public void saveTag(String id, ElementConfig tag) {
        tags.put(id, tag);
        Map<String, ViewElement> elements = getElements(id);
        if (elements == null) return;
        MapState state = ServiceLocatorStateDeclarationsKt.getStore(ServiceLocator.getInstance()).getState();
        Activity activity = ActivityLifecycleSelectorsKt.getActivitySelector().invoke(state);
        for (TrackerRule rule : tag.getTrackerRules()) {
            for (ViewElement element : elements.values()) {
                if (rule.getPattern().matcher(element.getPath()).matches()) {
                    TrackerDispatcher.attachByElementType(element, activity);
                }
            }
        }
    }

    /** Only the tag that is saved under the id is released. */
    public void releaseTag(String id, ElementConfig tag) {
        if (tag != null) tags.remove(id, tag);
    }

    ElementConfig getTag(String id) {
        return tags.get(id);
    }

    /** The id of a tracked interaction whose view holds the given view, or null. */
    public String findInteraction(View view) {
        for (Map.Entry<String, View> entry : views.entrySet()) {
            if (NodeMatcher.forView(entry.getValue()).contains(view)) return entry.getKey();
        }
        return null;
    }

    @Override
    public Map<String, ViewElement> getElements(String interactionId) {
        View view = views.get(interactionId);
        if (view == null) return null;
        InteractionElementsPath elementsPath = ServiceFactoryRunTimeLegacyDeclarationsKt.getRuntimeInteractionElementsPath(ServiceLocator.getInstance());
        if (elementsPath == null) elementsPath = LegacyElementsPath.elementsPath();
        ArrayMap<String, ViewElement> elements = new ArrayMap<>();
        elementsPath.collectElements(interactionId, view, elements, new ArrayMap<>(), new ArrayMap<>());
        return elements;
    }
}
