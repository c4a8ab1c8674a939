package activitylifecycle

/**
 * These represent the possible lifecycle states an activity can be in.
 */
enum class ActivityState {
    /**
     * CREATED has no dedicated update; only the info update records it.
     */
    CREATED,
    STARTED,
    RESUMED,
    PAUSED,
    STOPPED,
    DESTROYED
}
