package app.navigation.ui

import app.mvp.MvpPresenter
import app.navigation.FragmentDescriptor
import java.util.Deque

/**
 * The screen that shows the top of the navigation stack, and closes when the stack is empty.
 */
interface DesignTimeUiNavigationView : MvpPresenter {
    fun navigate(navigateStack: Deque<FragmentDescriptor>)

    fun close()
}
