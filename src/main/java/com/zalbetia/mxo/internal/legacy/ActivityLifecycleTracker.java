/*
 * Routes view tag store calls to a per-activity store chosen by Android activity lifecycle
 * callbacks, so calls go to the store of the most recently resumed activity. Each created activity
 * gets its own LegacyInteractionTracker in the delegates map: resuming an activity makes its store
 * current, stopping it clears that store's bindings, and destroying it drops the store. One store
 * subscription keeps the suppressed flag in step with the config state; it opens with the first
 * created activity and is released when the map empties. On resume, unless tracking is suppressed
 * or the activity is excluded, a per-activity ViewInteractionTracker runs its tracking after a
 * short delay, and the optional notification manager is told of start, pause and resume.
 */
package com.zalbetia.mxo.internal.legacy;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import app.config.ElementConfig;
import app.config.ReleaseModeFiltersKt;
import app.interaction.exchange.TagStore;
import app.interaction.exchange.ViewTagStore;
import app.interactions.ViewIds;
import app.logging2.Logger2;
import app.store.MapState;
import app.store.Store;
import app.store.StoreSubscribeKt;
import app.store.SubscriptionDisconnectKt;

import com.zalbetia.mxo.internal.services.ServiceFactoryLegacyDeclarationsKt;
import com.zalbetia.mxo.internal.services.ServiceLocator;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class listens to Activity Lifecycle events and delegates the tag store calls to the store of the
 * resumed activity.
 */
@Deprecated
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks, ViewTagStore, TagStore {

    /**
     * Owned by the caller and keyed by activity instance; filled on create and emptied on destroy,
     * and its emptiness decides when the shared subscription is released.
     */
    private final Map<Activity, ViewTagStore> delegates;
    /**
     * Store of the last resumed activity, or null before any resume or when that activity had no
     * entry; every delegating method below turns null into a no-op, a null tag or an empty
     * collection.
     */
    private ViewTagStore currentDelegate;
    /**
     * Set from the config state by applyConfig; while true, resumed activities get no tracking
     * run.
     */
    private boolean suppressed;
    private final Logger2 logger;

    /**
     * One tracker per activity, made on the first eligible resume, reused on later resumes, then
     * disconnected and removed on destroy.
     */
    private androidx.collection.ArrayMap<Activity, ViewInteractionTracker>
            activityPresenters = new androidx.collection.ArrayMap<>();
    /**
     * Single subscription shared by all activities; non-null only between the first create and the
     * destroy that empties the delegates map.
     */
    private Store.StateSubscription subscription;
    private final Store<MapState> treeProvider;

    public ActivityLifecycleTracker(Store<MapState> treeProvider, Map<Activity, ViewTagStore> delegates, Logger2 logger) {
        this.delegates = delegates;
        this.logger = logger;
        this.treeProvider = treeProvider;
        // Sets the global tag key; any failure is only logged, so construction still succeeds.
        try {
            app.capture.ViewTagStore.setTagKey(ViewIds.viewMetaTag);
        } catch (Throwable e) {
            logger.error(e, null);
        }
    }

    /**
     * Recomputes the suppressed flag from each state the subscription delivers.
     */
    private kotlin.Unit applyConfig(MapState state) {
        suppressed = ReleaseModeFiltersKt.getInteractionTrackingDisabledSelector().invoke(state);
        return null;
    }

    @Override
    public void bindView(String tagName, View view) {
        if (currentDelegate == null) return;
        currentDelegate.bindView(tagName, view);
    }

    @Override
    public ElementConfig getTag(String id) {
        if (currentDelegate == null) return null;
        return currentDelegate.getTag(id);
    }

    @Override
    public void clearBindings() {
        if (currentDelegate == null) return;
        currentDelegate.clearBindings();
    }

    @Override
    public void unbindView(String tagName, View view) {
        if (currentDelegate == null) return;
        currentDelegate.unbindView(tagName, view);
    }

    @Override
    public Set<String> getNames() {
        // Empty collections spare callers a null check when no store is current.
        if (currentDelegate == null) return Collections.emptySet();
        return currentDelegate.getNames();
    }

    @Override
    public void putTag(String id, ElementConfig tag) {
        if (currentDelegate == null) return;
        currentDelegate.putTag(id, tag);
    }

    @Override
    public List<View> getViews() {
        if (currentDelegate == null) return Collections.emptyList();
        return currentDelegate.getViews();
    }

    public ViewTagStore getCurrentDelegate() {
        return currentDelegate;
    }

    /**
     * True only when a store is current and already holds a tag under this name.
     */
    boolean hasView(String name) {
        return currentDelegate != null && currentDelegate.getNames().contains(name);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Subscribes only for the first created activity; later creates reuse the same
        // subscription.
        if (subscription == null) {
            subscription = StoreSubscribeKt.subscribe(treeProvider, this::applyConfig);
        }
        LegacyInteractionTracker socket = new LegacyInteractionTracker();
        // Replaces any earlier store held for the same activity instance.
        delegates.put(activity, socket);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Drops the activity's store and hands it, or null if none was stored, to the disconnect
        // helper.
        SubscriptionDisconnectKt.disconnectSubscription(delegates.remove(activity));
        ViewInteractionTracker tracker = activityPresenters.get(activity);
        if (tracker != null) tracker.disconnect();
        activityPresenters.remove(activity);

        // The destroy that empties the map releases the subscription and clears the field, so a
        // later create subscribes again.
        if (subscription != null && delegates.isEmpty()) {
            subscription.invoke();
            subscription = null;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The notification manager is optional; when the service locator has none, the event is
        // not forwarded.
        LegacyNotificationManager notificationManager = ServiceFactoryLegacyDeclarationsKt.getOptimizationLegacyNotificationManager(ServiceLocator.getInstance());
        if (notificationManager != null) {
            notificationManager.onPaused(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Set first so the tracker built below receives this activity's store.
        currentDelegate = delegates.get(activity);
        LegacyNotificationManager notificationManager = ServiceFactoryLegacyDeclarationsKt.getOptimizationLegacyNotificationManager(ServiceLocator.getInstance());
        if (notificationManager != null) {
            notificationManager.onResumed(activity);
        }

        // Excluded activities and a suppressed config skip tracking, though the current store
        // still switches.
        if (!InteractionResult.isExcluded(activity) && !suppressed) {
            ViewInteractionTracker tracker = activityPresenters.get(activity);
            if (tracker == null) {
                // The tracker keeps the store that was current when it was first made; later
                // resumes reuse it unchanged.
                tracker = new ViewInteractionTracker(activity, currentDelegate, logger);
                activityPresenters.put(activity, tracker);
            }
            // A Handler on the calling thread's looper runs tracking 300 ms later, and each resume
            // posts a new run.
            new Handler().postDelayed(tracker::runTracking2, 300);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        LegacyNotificationManager notificationManager = ServiceFactoryLegacyDeclarationsKt.getOptimizationLegacyNotificationManager(ServiceLocator.getInstance());
        if (notificationManager != null) {
            notificationManager.onStarted(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clears the stopped activity's own store, not the current one, so the store of an
        // activity resumed after it keeps its bindings.
        ViewTagStore delegate = delegates.get(activity);
        if (delegate != null) {
            delegate.clearBindings();
        }
    }
}
