package activity.dispatch;

import activity.event.LifecycleEvent;

/**
 * Registry of the components requested for an activity, keyed by the activity's key: notified of
 * its lifecycle events and told when to release them.
 */
public interface LifecycleEventDispatcher {

    void dispatch(Object key, LifecycleEvent event);

    void release(Object key);
}
