package app.ui.base

/**
 * A screen that tells its presenter when it has become active.
 */
interface ViewLifecycle {
    fun onActive()
}
