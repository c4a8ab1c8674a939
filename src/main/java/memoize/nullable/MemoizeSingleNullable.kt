package memoize.nullable

import app.selector.Selector

/** The input before the first call, equal to no input. */
private object Unset

/**
 * Like memoizeSingle, for states and results that may be null: recomputes only when the
 * selected input differs from that of the previous call.
 */
fun <T, I, R> memoizeSingleNullable(
    selector: Selector<T, I>,
    compute: (input0: I) -> R,
): Selector<T, R> {
    var lastArg: Any? = Unset
    var lastR: R? = null
    return Selector { input0: T ->
        val x = selector.invoke(input0)
        if (lastArg === Unset || lastArg != x) {
            lastR = compute.invoke(x)
        }
        lastArg = x
        @Suppress("UNCHECKED_CAST")
        lastR as R
    }
}
