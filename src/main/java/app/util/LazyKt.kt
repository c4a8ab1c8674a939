package app.util

/** Convenience function to create a non-thread-safe lazy with the provided [operation]. */
fun <T> lazyNone(operation: () -> T): Lazy<T> =
    lazy(
        LazyThreadSafetyMode.NONE
    ) { operation() }
