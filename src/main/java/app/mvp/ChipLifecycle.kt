package app.mvp

/**
 * A presenter's lifecycle towards its view: attached to one view at a time, started and stopped
 * with the screen, and released when the screen is gone for good.
 */
interface ChipLifecycle<V> {
    fun attach(theView: V)

    fun detach()

    fun start() {}

    fun stop() {}

    fun release()
}
