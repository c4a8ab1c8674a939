package app.store

/**
 * Takes an action to the store; the result is what the store or its middleware returns for it.
 */
fun interface Dispatcher {

    fun dispatch(action: Any): Any?

    operator fun invoke(action: Any): Any? = dispatch(action)
}
