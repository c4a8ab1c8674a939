package app.store

/**
 * A Reducer takes a previous [state] of type [S] and an [action] of any type and
 * returns a new state of type [S].
 */
fun interface Reducer<S> {

    /**
     * Reduce a new [state] of type [S] with the supplied [action] of any type.
     */
    fun reduce(state: S?, action: Any): S?
}
