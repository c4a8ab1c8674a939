package app.presenter

import app.dispatchers.DispatcherProvider
import app.logging2.Logger2
import app.mvp.ChipLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * Presenter that holds its view and a coroutine scope on the main dispatcher. The scope's work ends
 * when the view is detached; a later attach starts a new scope.
 */
abstract class BasePresenter<V>(
    protected val dispatchers: DispatcherProvider,
    protected val logger: Logger2,
) : ChipLifecycle<V> {

    protected var view: V? = null
        private set

    private var currentScope: CoroutineScope? = null

    protected val scope: CoroutineScope
        get() = currentScope ?: CoroutineScope(SupervisorJob() + dispatchers.main).also { currentScope = it }

    override fun attach(theView: V) {
        view = theView
    }

    override fun detach() {
        onDetach()
    }

    /** Drops the view and cancels the work started for it. */
    protected open fun onDetach() {
        view = null
        currentScope?.cancel()
        currentScope = null
    }

    override fun release() {
        detach()
    }
}
