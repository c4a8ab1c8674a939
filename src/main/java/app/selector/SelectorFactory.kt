package app.selector

import memoize.deriveSingle
import memoize.memoizePair
import memoize.nullable.memoizeSingleNullable

/** Builds selectors from other selectors. */
object SelectorFactory {

    /** Maps the value of [selector]; the mapping runs again only when that value changes. */
    fun <T, I, R> map(selector: Selector<T, I>, mapper: (I) -> R): Selector<T, R> =
        memoizeSingleNullable(selector, mapper)

    /** Maps the value of [selector] on every call. */
    fun <T : Any, I, R> derive(selector: Selector<T, I>, mapper: (I) -> R): Selector<T, R> =
        deriveSingle(selector, mapper)

    /** Combines the values of two selectors; the mapping runs again only when one of them changes. */
    fun <T : Any, I1, I2, R : Any> createSelector(
        selector1: Selector<T, I1>,
        selector2: Selector<T, I2>,
        mapper: (I1, I2) -> R
    ): Selector<T, R> = memoizePair(selector1, selector2, mapper)
}

/** See [SelectorFactory.map]. */
fun <T, I, R> createSelector(selector: Selector<T, I>, mapper: (I) -> R): Selector<T, R> =
    SelectorFactory.map(selector, mapper)

/** See [SelectorFactory.createSelector]. */
fun <T : Any, I1, I2, R : Any> createSelector(
    selector1: Selector<T, I1>,
    selector2: Selector<T, I2>,
    mapper: (I1, I2) -> R
): Selector<T, R> = SelectorFactory.createSelector(selector1, selector2, mapper)

/** See [SelectorFactory.map]. */
@JvmName("createSelectorFrom")
fun <T, I, R> Selector<T, I>.createSelector(mapper: (I) -> R): Selector<T, R> = SelectorFactory.map(this, mapper)

/** See [SelectorFactory.map]. */
fun <T, I, R> Selector<T, I>.map(mapper: (I) -> R): Selector<T, R> = SelectorFactory.map(this, mapper)

/** See [SelectorFactory.derive]: for values such as instances that are read anew on every call. */
fun <T : Any, I, R> Selector<T, I>.mapInstance(mapper: (I) -> R): Selector<T, R> = SelectorFactory.derive(this, mapper)
