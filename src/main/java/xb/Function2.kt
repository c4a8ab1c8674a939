/*
 * Declares a two-argument function type; a lambda converts to it directly.
 */
package xb

fun interface Function2<P1, P2, R> : Function<R> {
  operator fun invoke(p1: P1, p2: P2): R
}
