package fragments

import android.app.Activity

/**
 * Finds the fragments of type [T] that an activity currently holds.
 */
interface FragmentLocator<T> {
    fun locate(activity: Activity): List<T>
}
