package com.zalbetia.mxo.internal.ui.components.navigation

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.navigation.FragmentDescriptor
import app.navigation.NavigationAware
import app.resources.ViewIds
import app.util.Destroyable
import java.util.Deque

/**
 * Contract for UI components that can navigate between features.
 */
abstract class UiComponentNavigation : Fragment(), Destroyable {

    /**
     * Navigates to the next UI, using the specified [stack] instance.
     *
     * If the number of dispatched descriptors is equal to the current back stack's size then the
     * top descriptor in [stack] takes the place of the current one.
     *
     * If the number of dispatched descriptors is greater than the current back stack's size (i.e.
     * additional deeper navigation instructions) then the top descriptor in [stack]
     * is pushed on top of the current one.
     *
     * If the number of dispatched descriptors is less than the current back stack's size (i.e.
     * request to move backwards in the navigation) then the number of back stack entries specified
     * by the difference will be popped from the stack.
     */
    open fun navigate(stack: Deque<FragmentDescriptor>) {
        // An empty stack returns here, so no transaction is started and nothing is popped.
        if (stack.isEmpty()) return

        // stack.size is compared with childFragmentManager.backStackEntryCount three ways (equal, greater,
        // otherwise), so exactly one branch runs per call.
        when {
            stack.size == childFragmentManager.backStackEntryCount -> {
                // peek() reads the head of the deque without removing it, so the caller's stack is
                // left unchanged.
                stack.peek()?.let { fragmentDescriptor ->
                    // Same depth: swap the top entry
                    with(childFragmentManager) {
                        popBackStackImmediate()
                        beginTransaction().apply {
                            replace(
                                ViewIds.containerId,
                                fragmentDescriptor.fragmentClass,
                                fragmentDescriptor.arguments,
                                fragmentDescriptor.tag
                            )
                            addToBackStack(fragmentDescriptor.tag)
                            setReorderingAllowed(true)
                            commit()
                        }
                    }
                }
            }

            stack.size > childFragmentManager.backStackEntryCount -> {
                stack.peek()?.let { fragmentDescriptor ->
                    // Deeper level: push a new entry
                    with(childFragmentManager) {
                        // Only Int.MIN_VALUE hides the up arrow; any other value, including 0,
                        // shows it. Both are skipped when the activity is not an
                        // AppCompatActivity or has no support action bar.
                        if (fragmentDescriptor.homeAsUpMode != Int.MIN_VALUE) {
                            ((activity) as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
                        } else {
                            ((activity) as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(false)
                        }
                        beginTransaction().apply {
                            add(
                                ViewIds.containerId,
                                fragmentDescriptor.fragmentClass,
                                fragmentDescriptor.arguments,
                                fragmentDescriptor.tag
                            )
                            addToBackStack(fragmentDescriptor.tag)
                            setReorderingAllowed(true)
                            commit()
                        }
                    }
                }
            }

            else -> {
                val stackEntryCount = childFragmentManager.backStackEntryCount
                // With 5 back stack entries and a stack of 2, deltaSteps is 3 and the loop below runs
                // three times.
                val deltaSteps = stackEntryCount - stack.size
                for (stepIndex in 0 until deltaSteps) {
                    // Pops the previous entry from the back stack.
                    childFragmentManager.popBackStackImmediate()
                }

                // After popping, only fragments that are both visible and NavigationAware get
                // onNavigatedBack(); all others are skipped.
                val fragmentsInStack = childFragmentManager.fragments
                fragmentsInStack.forEach { fragment ->
                    if (fragment.isVisible && (fragment is NavigationAware)) {
                        fragment.onNavigatedBack()
                    }
                }
            }
        }
    }
}
