package designtime.loading

/**
 * A piece of work that shows the loading view while it runs, named by its key.
 */
sealed class ActivityAction {
    data class ActivityActionStarted(val key: String) : ActivityAction()

    /** The work under this key has ended, whatever its outcome. */
    data class ActivityActionFailed(val key: String) : ActivityAction()
}
