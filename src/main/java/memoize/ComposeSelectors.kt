package memoize

import app.selector.Selector

/** [memoizeSingle] over this selector. */
infix fun <T : Any, I, R : Any> Selector<T, I>.composeSingle(compute: (input0: I) -> R): Selector<T, R> =
    memoizeSingle(this, compute)

/** [memoizeTriple] under the argument names its callers use. */
fun <T : Any, I1, I2, I3, R : Any> composeTriple(
    inputSelector1: Selector<T, I1>,
    inputSelector2: Selector<T, I2>,
    inputSelector3: Selector<T, I3>,
    compute: (input0: I1, input1: I2, input2: I3) -> R,
): Selector<T, R> = memoizeTriple(inputSelector1, inputSelector2, inputSelector3, compute)
