package app.selector.factory

import app.selector.Selector
import app.selector.SelectorFactory

/** A selector of [mapper] applied to this selector's result. */
fun <T, I, R> Selector<T, I>.map(mapper: (I) -> R): Selector<T, R> = SelectorFactory.map(this, mapper)

/** A selector of [merger] applied to this selector's result and [other]'s, for the same state. */
fun <T, I1, I2, R> Selector<T, I1>.merge(other: Selector<T, I2>, merger: (I1, I2) -> R): Selector<T, R> =
    Selector { state -> merger(this(state), other(state)) }
