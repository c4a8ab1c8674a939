package fragment.finder

/**
 * Finds the fragments of type [F] that a host of type [A] (an activity or a fragment) holds, through
 * the fragment library's internals; [isAvailable] tells whether the library in use has them.
 */
internal interface FragmentFinder<A, F> {
    fun isAvailable(): Boolean

    fun findFragments(fragment: A?): List<F>
}
