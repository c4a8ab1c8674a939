/*
 * Derives values from the store's map state in a chain: the navigation state, then its back stack,
 * then whether a stack exists and which icon is on top. Each step builds on the previous selector
 * through SelectorFactory.map or memoizeSingle, so a null state or a missing navigation entry
 * passes through as a null stack.
 */
package app.navigation

import app.selector.Selector
import app.selector.SelectorFactory
import app.store.MapState
import com.zalbetia.mxo.internal.designtime.ui.navigation.NavigationState
import java.util.Deque
import memoize.memoizeSingle

public val navigationStateSelector: Selector<MapState, NavigationState?> =
    Selector { state -> selectNavigationState(state) }

private object StackSelector : (NavigationState?) -> Deque<FragmentDescriptor>? {
    override fun invoke(navigationState: NavigationState?): Deque<FragmentDescriptor>? {
        return navigationState?.backStack
    }
}
public val stackSelector: Selector<MapState, Deque<FragmentDescriptor>?> =
    SelectorFactory.map(navigationStateSelector, StackSelector)

private object StackExistsSelector : (Deque<FragmentDescriptor>?) -> Boolean {
    override fun invoke(stack: Deque<FragmentDescriptor>?): Boolean {
        return stack != null
    }
}
/**
 * This is false both before any navigation and after the last entry is popped, since
 * popStackReducer then stores a null stack.
 */
public val hasStackSelector: Selector<MapState, Boolean> =
    memoizeSingle(stackSelector, StackExistsSelector)

private object TopIdSelector : (Deque<FragmentDescriptor>?) -> Int? {
    override fun invoke(stack: Deque<FragmentDescriptor>?): Int? {
        val first = stack?.peek()
        return first?.iconResId
    }
}
@Suppress("unused")
public val topIdSelector: Selector<MapState, Int?> =
    SelectorFactory.map(stackSelector, TopIdSelector)

private fun selectNavigationState(state: MapState?): NavigationState? {
    return state?.getNavigationState()
}
