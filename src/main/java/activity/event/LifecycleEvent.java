package activity.event;

/**
 * The activity lifecycle events that {@link activity.lifecycle.ActivityLifecycleDispatcher} hands
 * to its registry.
 */
public enum LifecycleEvent {
    ON_CREATE,
    ON_START,
    ON_RESUME
}
