package app.selector

/** Reads a value of type [R] from a state of type [T]. */
fun interface Selector<T, R> {

    operator fun invoke(state: T): R
}
