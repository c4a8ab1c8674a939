/*
 * Declares a three-argument function type that a lambda can implement directly.
 */
package xb

fun interface Function3<P1, P2, P3, R> : Function<R> {
  operator fun invoke(p1: P1, p2: P2, p3: P3): R
}
