package app.selectors.compose

import app.selector.Selector

/**
 * A selector of [combiner] applied to the results of six selectors for the same state; the result
 * may be null, and a selector that also reads a nullable state takes part as it is.
 */
fun <T, I1, I2, I3, I4, I5, I6, R> combineSelectors(
    selector1: Selector<in T, out I1>,
    selector2: Selector<in T, out I2>,
    selector3: Selector<in T, out I3>,
    selector4: Selector<in T, out I4>,
    selector5: Selector<in T, out I5>,
    selector6: Selector<in T, out I6>,
    combiner: (I1, I2, I3, I4, I5, I6) -> R,
): Selector<T, R> = Selector { state ->
    combiner(selector1(state), selector2(state), selector3(state), selector4(state), selector5(state), selector6(state))
}
