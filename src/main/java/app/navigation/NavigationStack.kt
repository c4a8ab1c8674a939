/*
 * Builds thunks that compute a new back stack and dispatch it as an UpdateNavigationStack action,
 * always working on an ArrayDeque copy rather than the deque held in state. The head of the deque
 * is the visible screen, because push and pop act on the first element.
 */
package app.navigation

import app.store.MapState
import app.thunk.ThunkAction
import app.title.TitleAction
import java.util.ArrayDeque

/**
 * Navigate back one step in the UI hierarchy.
 */
public fun popStackReducer(): ThunkAction<MapState> = ThunkAction { locator, dispatcher, getState ->

    val currentStack = stackSelector(getState()) ?: return@ThunkAction Unit

    // Popping a stack of one gives null instead of an empty deque, so [A] clears navigation while
    // [B, A] becomes [A].
    val newStack =
        if (currentStack.size == 1 || currentStack.isEmpty()) null else ArrayDeque(currentStack).apply { pop() }

    val currentIcon = newStack?.peekFirst()?.iconResId
    dispatcher.dispatch(TitleAction.SetTitle(currentIcon))
    dispatcher.dispatch(NavigationAction.UpdateNavigationStack(newStack))
}

/**
 * Navigate to a specific user interface hierarchy.
 */
public fun navigateToDirection(direction: FragmentDescriptor): ThunkAction<MapState> =
    ThunkAction { _, dispatcher, getState ->
        val currentStack = stackSelector(getState())
        dispatcher.dispatch(TitleAction.SetTitle(direction.iconResId))

        // If the target is already on the stack, the entries above it are removed so it returns to
        // the top without a duplicate; for example, [C, B, A] navigating to B gives [B, A].
        val newStack = if (currentStack == null) {
            ArrayDeque<FragmentDescriptor>().apply {
                push(direction)
            }
        } else if (currentStack.contains(direction)) {
            ArrayDeque(currentStack).apply {
                while (!isEmpty() && peek() != direction) {
                    pop()
                }
            }
        } else {
            ArrayDeque(currentStack).apply {
                push(direction)
            }
        }

        dispatcher.dispatch(NavigationAction.UpdateNavigationStack(newStack))
    }

/**
 * Replaces the current top of the stack with a new interface.
 */
public fun replaceTopDirection(direction: FragmentDescriptor): ThunkAction<MapState> =
    ThunkAction { _, dispatcher, getState ->
        val currentStack = stackSelector(getState())

        val newStack = if (currentStack == null) {
            ArrayDeque<FragmentDescriptor>().apply {
                push(direction)
            }
        } else {
            ArrayDeque(currentStack).apply {
                pop()
                push(direction)
            }
        }

        dispatcher.dispatch(NavigationAction.UpdateNavigationStack(newStack))
    }
