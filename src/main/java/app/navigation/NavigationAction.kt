package app.navigation

import app.fragments.FragmentDescriptor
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
