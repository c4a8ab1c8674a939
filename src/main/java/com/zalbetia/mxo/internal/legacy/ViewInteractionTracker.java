/*
 * Tracks view interactions for one activity. It listens to hierarchy changes under the activity's
 * content view and passes shown and hidden views to a ViewTagStore as bind and unbind calls.
 * runTracking2 installs the hierarchy listener and starts a detector and a delayed visibility
 * tracker, bracketing the work with store actions that turn on-screen interaction updates on and
 * then off. A store subscription keeps the suppressed flag in step with the release-mode selector;
 * while suppressed, starting is skipped and shown or hidden views are ignored. disconnect cancels
 * the subscription and walks the content view's web views.
 */
package com.zalbetia.mxo.internal.legacy;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.ReleaseModeFiltersKt;
import elementtree.ElementTypes;
import app.interaction.exchange.ViewTagStore;
import app.interactions.config.InteractionConfigurationAction;
import app.logging2.Logger2;
import app.runtime.ViewIds;
import app.store.MapState;
import app.store.Store;
import app.store.StoreSubscribeKt;
import app.store.Subscription;
import app.webview.WebViewAttachListener;

import com.zalbetia.mxo.internal.services.ServiceLocator;
import com.zalbetia.mxo.internal.services.ServiceLocatorRuntimeDeclarationsKt;
import com.zalbetia.mxo.internal.services.ServiceLocatorStateDeclarationsKt;

import recycler.RecyclerTracker;

import java.lang.ref.WeakReference;


public class ViewInteractionTracker implements Subscription, ViewEventListener, ViewGroup.OnHierarchyChangeListener{

    /**
     * Weak, so this tracker does not by itself keep the activity reachable; every use checks get()
     * for null.
     */
    WeakReference<Activity> activityRef;

    private ViewTracker viewTracker;
    private ViewTracker visibilityTracker;
    private final Logger2 logger;

    private ViewTagStore listener;
    
    /**
     * Written from store callbacks by onStateChanged, and read before starting and on each view
     * event.
     */
    private boolean suppressed = false;
    private Store<MapState> store;
    private Store.StateSubscription storeSubscription;

    public ViewInteractionTracker(Activity activity, ViewTagStore listener, Logger2 logger) {
        this.store = ServiceLocatorStateDeclarationsKt.getStore(ServiceLocator.getInstance());
        this.logger = logger;
        this.listener = listener;

        activityRef = new WeakReference<>(activity);
        viewTracker = ViewInteractionDetector.create(activity, this);
        visibilityTracker = new DelayedVisibilityTracker(activity, this);
        // The returned handle is kept so that disconnect can cancel the subscription.
        storeSubscription = StoreSubscribeKt.subscribe(store, (state) -> onStateChanged(state));
    }

    /**
     * Recursively visits a view tree and passes every WebView found to the runtime web view
     * injector's onDetach. Children of a WebView itself are not visited, and nothing happens when
     * there is no injector.
     */
    private static void injectWebViews(View v) {
        if (v instanceof WebView) {
            WebViewAttachListener instance = ServiceLocatorRuntimeDeclarationsKt.getRuntimeWebViewInjector(ServiceLocator.getInstance());
            if (instance != null) {
                instance.onDetach((WebView) v);
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int count = vg.getChildCount();
            for (int i = 0; i < count; ++i) {
                injectWebViews(vg.getChildAt(i));
            }
        }
    }

    private void startTracking() {
        if (this.suppressed) {
            return;
        }
        
        viewTracker.start();
        if (activityRef.get() != null) {
            ViewGroup contentView = activityRef.get().findViewById(android.R.id.content);
            // The first child of the content view, if any, is registered as the activity's root
            // before the visibility tracker starts.
            View root = contentView.getChildAt(0);
            if (root != null) {
                ViewIds.registerRoot(activityRef.get(), root);
            }
            visibilityTracker.start();
        } else {
            logger.error(null,
              ViewInteractionTracker::lostTrackingMessageDefault
            );
        }
    }

    private kotlin.Unit onStateChanged(MapState state) {
        this.suppressed = ReleaseModeFiltersKt.getInteractionTrackingDisabledSelector().invoke(state);
        return null;
    }

    @Override
    public void onViewShown(String id, View view) {
        if (this.suppressed) {
            return;
        }

        if (listener != null) {
            listener.bindView(id, view);
        }
    }

    @Override
    public void onViewHidden(String id, View view) {
        if (this.suppressed) {
            return;
        }
        
        if (listener != null) {
            listener.unbindView(id, view);
        }
    }


    /**
     * Both message suppliers return the same text and are passed to logger.error as method
     * references.
     */
    private static String lostTrackingMessageDefault() {
        return "Lost Tracking activity, BaseInteractionsTracker::runTracking()";
    }

    private static String lostTrackingMessage() {
        return "Lost Tracking activity, BaseInteractionsTracker::runTracking()";
    }    
    
    public void runTracking2() {
        try {
            // Dispatching true first and false in finally brackets the whole install-and-start
            // step, so the flag is cleared even when an exception is logged.
            store.dispatch(new InteractionConfigurationAction.UpdateOnScreenInteractions(true));
            if (activityRef.get() != null) {
                ViewGroup contentView = activityRef.get().findViewById(android.R.id.content);
                HierarchyListenerInstaller.installListener(contentView, this);
            } else {
                logger.error(null,
                  ViewInteractionTracker::lostTrackingMessage
                );
            }
            // startTracking runs even when the activity reference is lost; it then starts only the
            // detector and logs again.
            startTracking();
        } catch (Exception ex) {
            logger.error(ex, null);
        } finally {
            store.dispatch(new InteractionConfigurationAction.UpdateOnScreenInteractions(false));
        }
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        viewTracker.handleViewAppeared(child);
        // The detector always sees the added child first. If the visibility tracker does not claim
        // it, the child goes to the parent's recycler tracker, or to the hierarchy recorder for
        // any other parent that is not ignored.
        if (!visibilityTracker.handleViewAppeared(child)) {
            if (ElementTypes.isIgnored(parent)) {
                return;
            }
            if (ElementTypes.isRecyclerView(parent)) {
                RecyclerView recyclerView = (RecyclerView) parent;
                RecyclerTracker tracker = RecyclerTracker.forRecyclerView(recyclerView);
                if (tracker != null) {
                    tracker.onChildAdded(recyclerView, child);
                }
            } else {
                ViewHierarchyRecorder.instance().recordChildAdded(parent, child);
            }
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        // Removals reach viewTracker and recycler trackers; the hierarchy recorder is not
        // told.
        viewTracker.handleViewDisappeared(child);
        if (!visibilityTracker.handleViewDisappeared(child)) {
            if (ElementTypes.isIgnored(parent)) {
                return;
            }
            if (ElementTypes.isRecyclerView(parent)) {
                RecyclerView recyclerView = (RecyclerView) parent;
                RecyclerTracker tracker = RecyclerTracker.forRecyclerView(recyclerView);
                if (tracker != null) {
                    tracker.onChildRemoved(recyclerView, child);
                }
            }
        }
    }

    /**
     * The store subscription is cancelled once; later calls skip it. The web views are visited
     * only while the activity is still referenced.
     */
    @Override
    public void disconnect() {
        if (storeSubscription != null) {
            storeSubscription.invoke();
        }
        storeSubscription = null;
        Activity activity = activityRef.get();
        if (activity != null) {
            injectWebViews(activity.findViewById(android.R.id.content));
        }
    }
}
