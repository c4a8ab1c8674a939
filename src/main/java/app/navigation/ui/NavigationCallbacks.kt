package app.navigation.ui

import app.mvp.ChipLifecycle

/**
 * Presenter of the navigation: follows the stack and handles back and up.
 */
interface NavigationCallbacks : ChipLifecycle<DesignTimeUiNavigationView> {
    fun onNavigateUp()
}
