/*
 * Declares a one-argument function type that lambdas can implement directly.
 */
package xb

fun interface Function1<P1, R> : Function<R> {
  operator fun invoke(p1: P1): R
}
