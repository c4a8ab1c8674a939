package app.ui.base

import app.navigation.NavigationAware

/**
 * A screen that tells its presenter when it has become active: when navigation comes back to it.
 */
interface ViewLifecycle : NavigationAware {
    fun onActive()

    override fun onNavigatedBack() = onActive()
}
