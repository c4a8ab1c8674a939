package mapping

import app.selector.Selector
import memoize.nullable.memoizeSingleNullable

/** Maps the value of this selector to a value that may be null; the mapping runs again only when that value changes. */
infix fun <T, I, R> Selector<T, I>.mapSelectorOrNull(mapper: (I) -> R?): Selector<T, R?> =
    memoizeSingleNullable(this, mapper)
