/*
 * Adapts two caller-supplied comparison functions into a DiffUtil.ItemCallback, one deciding item
 * identity and the other content equality, each result compared against Boolean.TRUE.
 */
package app.list;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

public class PredicateItemCallback<T> extends DiffUtil.ItemCallback<T> {

    private final BiCheck<T, T, Boolean> contentsPredicate;
    private final BiCheck<T, T, Boolean> itemsPredicate;

    /**
     * Order matters: the contents predicate comes first and the items predicate second, and
     * swapping them at a call site still compiles.
     */
    public PredicateItemCallback(final BiCheck<T, T, Boolean> contentsPredicate,
                                 final BiCheck<T, T, Boolean> itemsPredicate) {
        this.contentsPredicate = contentsPredicate;
        this.itemsPredicate = itemsPredicate;
    }

    @Override
    public boolean areItemsTheSame(@NonNull final T oldItem, @NonNull final T newItem) {
        // A null result from the predicate counts as false, since only Boolean.TRUE passes this
        // equals check.
        return Boolean.TRUE.equals(itemsPredicate.apply(oldItem, newItem));
    }

    @Override
    public boolean areContentsTheSame(@NonNull final T oldItem, @NonNull final T newItem) {
        return Boolean.TRUE.equals(contentsPredicate.apply(oldItem, newItem));
    }

    public interface BiCheck<I, Z, T> {

        T apply(final I i, final Z z);
    }
}
