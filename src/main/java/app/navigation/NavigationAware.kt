package app.navigation

/**
 * A screen that is told when navigation came back to it.
 */
interface NavigationAware {
    fun onNavigatedBack()
}
