/*
 * Builds derived selectors that pass the values of one to seven input selectors to a compute
 * function and cache the last result, so compute runs again only when the inputs change. Each
 * memoize call keeps its previous inputs and result in variables captured by the returned
 * Selector, giving it its own one-entry cache. Every input selector still runs on each invocation,
 * and the derive functions skip the cache entirely.
 */
package memoize

import app.logging2.Component
import app.selector.Selector

/** The previous inputs before the first call: a list that no list of inputs equals. */
private object InteractionResult {
  /**
   * A fresh Any() equals only itself, so no input list built here equals this one, and the two- to
   * seven-element lists differ in size anyway.
   */
  val UNSET: List<Any?> = listOf(Any())
}

/**
 * List equality checks size, then each element pair with equals, so equal but distinct instances
 * count as unchanged; listOf(1, "a") equals a later listOf(1, "a").
 */
private fun argsEqual(lastArgs: List<Any?>, args: List<Any?>) = lastArgs == args

// Recomputes only when the selected inputs differ from those of the previous call.
fun <T : Any, I : Any?, R : Any> memoizeSingle(
  selector: Selector<T, I>,
  compute: (input0: I) -> R,
): Selector<T, R> {

  // On the first call, the selected value is compared against Component.ANY as if it were the
  // previous input.
  var lastArg: Any? = Component.ANY
  lateinit var lastR: R

  return Selector { input0: T ->
    val x = selector.invoke(input0)
    // One-element lists let argsEqual handle null values through list equality.
    if (!argsEqual(listOf<Any?>(lastArg), listOf<Any?>(x))) {
      lastR = compute.invoke(x)
    }
    // Stored even when unchanged, so the next call compares against the latest value.
    lastArg = x
    lastR
  }
}

fun <T : Any, I1, I2, R : Any> memoizePair(
  selector1: Selector<T, I1>,
  selector2: Selector<T, I2>,
  compute: (input0: I1, input1: I2) -> R,
): Selector<T, R> {

  // Starting from UNSET makes the first comparison fail on size, so lastR is assigned before it is
  // first read.
  var lastArgs: List<Any?> = InteractionResult.UNSET
  lateinit var lastR: R

  return Selector { input0: T ->
    val x0 = selector1.invoke(input0)
    val x1 = selector2.invoke(input0)
    val args = listOf<Any?>(x0, x1)
    // Only compute is skipped. If selector1 gives 3 and selector2 gives "x" on two calls in a row,
    // the second call returns the cached lastR without invoking compute.
    if (!argsEqual(lastArgs, args)) {
      lastR = compute.invoke(x0, x1)
    }
    // Replaced on every call, so the stored elements are the newest instances that are equal to
    // the old ones.
    lastArgs = args
    lastR
  }
}

/**
 * Same caching as memoizePair, with three selectors applied to the same state in order.
 */
fun <T : Any, I1, I2, I3, R : Any> memoizeTriple(
  selector1: Selector<T, I1>,
  selector2: Selector<T, I2>,
  selector3: Selector<T, I3>,
  compute: (input0: I1, input1: I2, input2: I3) -> R,
): Selector<T, R> {

  var lastArgs: List<Any?> = InteractionResult.UNSET
  lateinit var lastR: R

  return Selector { input0: T ->
    val x0 = selector1.invoke(input0)
    val x1 = selector2.invoke(input0)
    val x2 = selector3.invoke(input0)
    val args = listOf<Any?>(x0, x1, x2)
    if (!argsEqual(lastArgs, args)) {
      lastR = compute.invoke(x0, x1, x2)
    }
    lastArgs = args
    lastR
  }
}

/**
 * Same caching with four selectors.
 */
fun <T : Any, I1, I2, I3, I4, R : Any> memoizeQuad(
  selector1: Selector<T, I1>,
  selector2: Selector<T, I2>,
  selector3: Selector<T, I3>,
  selector4: Selector<T, I4>,
  compute: (input0: I1, input1: I2, input2: I3, input3: I4) -> R,
): Selector<T, R> {

  var lastArgs: List<Any?> = InteractionResult.UNSET
  lateinit var lastR: R

  return Selector { input0: T ->
    val x0 = selector1.invoke(input0)
    val x1 = selector2.invoke(input0)
    val x2 = selector3.invoke(input0)
    val x3 = selector4.invoke(input0)
    val args = listOf<Any?>(x0, x1, x2, x3)
    if (!argsEqual(lastArgs, args)) {
      lastR = compute.invoke(x0, x1, x2, x3)
    }
    lastArgs = args
    lastR
  }
}

/**
 * Same caching with five selectors.
 */
fun <T : Any, I1, I2, I3, I4, I5, R : Any> memoizeQuint(
  selector1: Selector<T, I1>,
  selector2: Selector<T, I2>,
  selector3: Selector<T, I3>,
  selector4: Selector<T, I4>,
  selector5: Selector<T, I5>,
  compute: (input0: I1, input1: I2, input2: I3, input3: I4, input4: I5) -> R,
): Selector<T, R> {

  var lastArgs: List<Any?> = InteractionResult.UNSET
  lateinit var lastR: R

  return Selector { input0: T ->
    val x0 = selector1.invoke(input0)
    val x1 = selector2.invoke(input0)
    val x2 = selector3.invoke(input0)
    val x3 = selector4.invoke(input0)
    val x4 = selector5.invoke(input0)
    val args = listOf<Any?>(x0, x1, x2, x3, x4)
    if (!argsEqual(lastArgs, args)) {
      lastR = compute.invoke(x0, x1, x2, x3, x4)
    }
    lastArgs = args
    lastR
  }
}

/**
 * Same caching with six selectors.
 */
fun <T : Any, I1, I2, I3, I4, I5, I6, R : Any> memoizeSextet(
  selector1: Selector<T, I1>,
  selector2: Selector<T, I2>,
  selector3: Selector<T, I3>,
  selector4: Selector<T, I4>,
  selector5: Selector<T, I5>,
  selector6: Selector<T, I6>,
  compute: (input0: I1, input1: I2, input2: I3, input3: I4, input4: I5, input5: I6) -> R,
): Selector<T, R> {

  var lastArgs: List<Any?> = InteractionResult.UNSET
  lateinit var lastR: R

  return Selector { input0: T ->
    val x0 = selector1.invoke(input0)
    val x1 = selector2.invoke(input0)
    val x2 = selector3.invoke(input0)
    val x3 = selector4.invoke(input0)
    val x4 = selector5.invoke(input0)
    val x5 = selector6.invoke(input0)
    val args = listOf<Any?>(x0, x1, x2, x3, x4, x5)
    if (!argsEqual(lastArgs, args)) {
      lastR = compute.invoke(x0, x1, x2, x3, x4, x5)
    }
    lastArgs = args
    lastR
  }
}

/**
 * Same caching with seven selectors.
 */
fun <T : Any, I1, I2, I3, I4, I5, I6, I7, R : Any> memoizeSeptet(
  selector1: Selector<T, I1>,
  selector2: Selector<T, I2>,
  selector3: Selector<T, I3>,
  selector4: Selector<T, I4>,
  selector5: Selector<T, I5>,
  selector6: Selector<T, I6>,
  selector7: Selector<T, I7>,
  compute: (input0: I1, input1: I2, input2: I3, input3: I4, input4: I5, input5: I6, input6: I7) -> R,
): Selector<T, R> {

  var lastArgs: List<Any?> = InteractionResult.UNSET
  lateinit var lastR: R

  return Selector { input0: T ->
    val x0 = selector1.invoke(input0)
    val x1 = selector2.invoke(input0)
    val x2 = selector3.invoke(input0)
    val x3 = selector4.invoke(input0)
    val x4 = selector5.invoke(input0)
    val x5 = selector6.invoke(input0)
    val x6 = selector7.invoke(input0)
    val args = listOf<Any?>(x0, x1, x2, x3, x4, x5, x6)
    if (!argsEqual(lastArgs, args)) {
      lastR = compute.invoke(x0, x1, x2, x3, x4, x5, x6)
    }
    lastArgs = args
    lastR
  }
}

// Not memoized: computes on every call.
fun <T : Any, I, R> deriveSingle(
  selector: Selector<T, I>,
  compute: (input0: I) -> R,
): Selector<T, R> {
  // Nothing is stored, so R may be nullable here, while the memoize functions need R : Any for
  // lateinit.
  return Selector { input0: T ->
    compute.invoke(selector.invoke(input0))
  }
}

fun <T : Any, I, I1, I3, R> deriveTriple(
  selector: Selector<T, I>,
  selector1: Selector<T, I1>,
  selector2: Selector<T, I3>,
  compute: (input0: I, input1: I1, input2: I3) -> R,
): Selector<T, R> {
  // Runs selector, selector1, then selector2, and passes their values straight to compute on every
  // call.
  return Selector { input0: T ->
    compute.invoke(selector.invoke(input0), selector1.invoke(input0), selector2.invoke(input0))
  }
}
