/*
 * Builds a DiffUtil callback from two pairwise predicates and wraps them so that a null on either
 * side always compares unequal. Both predicates default to false, and nothing shown replaces them.
 */
package app.list

import androidx.recyclerview.widget.DiffUtil

internal class ItemCallbackFactory<T> {
    private var areItemsTheSame: (T, T) -> Boolean = { _, _ -> false }
    private var areContentsTheSame: (T, T) -> Boolean =  { _, _ -> false }
    private fun compareItems(prev: T?, next: T?): Boolean {
        return if(prev == null || next == null) false else areItemsTheSame(prev, next)
    }
    private fun compareContents(prev: T?, next: T?): Boolean {
        return if(prev == null || next == null) false else areContentsTheSame(prev, next)
    }

    fun createItemCallback(): DiffUtil.ItemCallback<T> {
        return PredicateItemCallback<T>(
            ::compareContents,
            ::compareItems
        )
    }
}
