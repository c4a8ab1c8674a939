package middleware

import app.diagnostics.DispatchError
import app.epic.Epic
import app.epic.EpicOutput
import app.logging2.Logger2
import app.middleware.Middleware
import app.store.Store
import com.zalbetia.mxo.internal.services.ServiceLocator
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.withContext

/**
 * Passes each action on to the next dispatcher, then hands it to every epic. The epics run on
 * [backgroundDispatcher], each in its own coroutine, so one that fails does not stop the others;
 * what they emit, other than [EpicOutput] and null, is dispatched to the store on
 * [viewDispatcher].
 */
class EpicMiddleware<S>(
    private val serviceLocator: ServiceLocator,
    private val viewDispatcher: CoroutineDispatcher,
    backgroundDispatcher: CoroutineDispatcher,
    private val logger: Logger2,
    private val errorRethrown: Boolean,
    private val epics: List<Epic<S>>
) : Middleware<S> {

    private val actions = MutableSharedFlow<Any>(extraBufferCapacity = Int.MAX_VALUE)

    private val scope = CoroutineScope(SupervisorJob() + backgroundDispatcher)

    override fun create(store: Store<S>): Middleware.Dispatch {
        epics.forEach { epic ->
            // Started at once, so an epic that collects the actions directly misses none.
            scope.launch(start = CoroutineStart.UNDISPATCHED) {
                try {
                    epic(serviceLocator, actions) { store.state }.collect { output ->
                        if (output != null && output !is EpicOutput) {
                            withContext(viewDispatcher) { store.dispatch(output) }
                        }
                    }
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Throwable) {
                    logger.error(DispatchError.DISPATCH_ERROR, error)
                    if (errorRethrown) throw error
                }
            }
        }
        // An epic that moves its work to another dispatcher (flowOn) subscribes a moment later: wait for the
        // epics to listen, so the actions dispatched at start-up reach them too.
        runBlocking { withTimeoutOrNull(1_000) { actions.subscriptionCount.first { it >= epics.size } } }
        return Middleware.Dispatch { next, action ->
            next.dispatch(action).also { actions.tryEmit(action) }
        }
    }
}
