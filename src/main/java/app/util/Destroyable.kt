package app.util

/**
 * destroy may block, so it declares InterruptedException for interrupted callers.
 */
interface Destroyable {
    /**
     * Should be called to clean up references and/or stop any work done by the implementation.
     */
    @Throws(InterruptedException::class)
    fun destroy()
}
