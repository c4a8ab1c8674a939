package activitylifecycle

/**
 * hash is the activity's hashCode, compared later to tell which activity an update belongs to.
 */
data class ActivityInfo(

    /** The class name of the activity's component. */
    val name: String,
    val hash: Int,
    val state: ActivityState
)
