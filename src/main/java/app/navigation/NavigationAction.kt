package app.navigation

import java.util.Deque

/**
 * Navigation actions for the user interface.
 */
sealed class NavigationAction {

    /**
     * Navigation action to update the navigation stack.
     */
    data class UpdateNavigationStack(val stack: Deque<FragmentDescriptor>?) : NavigationAction()
}
