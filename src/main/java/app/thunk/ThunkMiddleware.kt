package app.thunk

import app.diagnostics.ModeStatus
import app.logging2.Logger2
import app.middleware.Middleware
import app.store.Dispatcher
import app.store.Store
import app.util.MxoException
import com.zalbetia.mxo.internal.services.ServiceLocator

/**
 * Builds the thunk middleware.
 *
 * This code intercepts all actions dispatched to the store and executes the ThunkActions among
 * them; any other action is passed on to the next dispatcher. When running a ThunkAction fails,
 * the error is logged and the action is passed on to the next dispatcher.
 */
object ThunkMiddleware {
    fun <T> createMiddleware(serviceLocator: ServiceLocator, logger: Logger2): Middleware<T> = Middleware {
        createDispatch(serviceLocator, logger, it)
    }
}

private fun createDispatch(
    serviceLocator: ServiceLocator,
    logger: Logger2,
    store: Store<*>,
): Middleware.Dispatch = Middleware.Dispatch { next, action ->
    executeAction(serviceLocator, logger, store, next, action)
}

private fun executeAction(
    serviceLocator: ServiceLocator,
    logger: Logger2,
    store: Store<*>,
    next: Dispatcher,
    action: Any,
): Any? {
    if (action !is ThunkAction<*>) return next.dispatch(action)
    return try {
        // The cast is unchecked because S is erased, so any ThunkAction matches whatever state
        // type it declares.
        @Suppress("UNCHECKED_CAST")
        val thunkAction = action as? ThunkAction<Any?>
        if (thunkAction != null) {
            // getState reads store.state lazily, so the thunk sees state changed by actions it
            // dispatches through next.
            thunkAction.run(serviceLocator, next) {
                store.state
            }
        } else {
            next.dispatch(action)
        }
    } catch (ex: ClassCastException) {
        // Every failure path logs and then still passes the action to next, so a thunk that throws
        // is forwarded as an ordinary action.
        logger.error(ModeStatus.CLASS_CAST_EXCEPTION, ex)
        next.dispatch(action)
    } catch (ex: MxoException) {
        // MxoException is logged with its own system code and message params instead of a generic
        // code.
        logger.error(ex.systemCode, ex.cause, ex.messageParams)
        next.dispatch(action)
    } catch (ex: Exception) {
        logger.error(ModeStatus.THUNK_MIDDLEWARE_ERROR, ex)
        next.dispatch(action)
    }
}
