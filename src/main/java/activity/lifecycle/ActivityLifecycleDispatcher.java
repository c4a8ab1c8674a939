package activity.lifecycle;

import activity.event.LifecycleEvent;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Dispatch an event to receivers based on the lifecycle events of an {@link Activity}.
 */
@Deprecated
public class ActivityLifecycleDispatcher implements Application.ActivityLifecycleCallbacks {
    private final activity.dispatch.LifecycleEventDispatcher registry;
    private final ActivityKeyResolver<Activity> keyResolver;

    public ActivityLifecycleDispatcher(activity.dispatch.LifecycleEventDispatcher registry, ActivityKeyResolver<Activity> keyResolver) {
        this.registry = registry;
        this.keyResolver = keyResolver;
    }

    /**
     * {@link Application.ActivityLifecycleCallbacks#onActivityCreated(Activity, Bundle)} callback.
     * <p>
     * Notify the registry with an {@link LifecycleEvent#ON_CREATE} event for component requests.
     */
    @Override
    public void onActivityCreated(
            Activity activity,
            Bundle savedInstanceState) {
        registry.dispatch(
                keyResolver.resolve(activity),
                LifecycleEvent.ON_CREATE);
    }

    /**
     * {@link Application.ActivityLifecycleCallbacks#onActivityStarted(Activity)} callback.
     * <p>
     * Notify the registry with an {@link LifecycleEvent#ON_START} event for component requests.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        registry.dispatch(keyResolver.resolve(activity), LifecycleEvent.ON_START);
    }

    /**
     * {@link Application.ActivityLifecycleCallbacks#onActivityPaused(Activity)} callback.
     * <p>
     * Does nothing.
     */
    @Override
    public void onActivityPaused(Activity activity) {
    }

    /**
     * {@link Application.ActivityLifecycleCallbacks#onActivityStopped(Activity)} callback.
     * <p>
     * Releases the components requested for the activity.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        registry.release(keyResolver.resolve(activity));
    }

    /**
     * {@link Application.ActivityLifecycleCallbacks#onActivityResumed(Activity)} callback.
     * <p>
     * Notify the registry with an {@link LifecycleEvent#ON_RESUME} event for component requests,
     * then release the components requested for the activity.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        registry.dispatch(keyResolver.resolve(activity), LifecycleEvent.ON_RESUME);
        registry.release(keyResolver.resolve(activity));
    }

    /**
     * {@link Application.ActivityLifecycleCallbacks#onActivitySaveInstanceState(Activity, Bundle)}
     * callback.
     * <p>
     * Does nothing.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity,
                                            Bundle bundle) {
    }

    /**
     * {@link Application.ActivityLifecycleCallbacks#onActivityDestroyed(Activity)}  callback.
     * <p>
     * Releases the components requested for the activity.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        registry.release(keyResolver.resolve(activity));
    }
}
