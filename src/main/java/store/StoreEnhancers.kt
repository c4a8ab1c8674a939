package store

import app.middleware.Middleware
import app.store.Dispatcher
import app.store.Store
import enhancers.StoreEnhancer

object StoreEnhancers {

    /**
     * Returns an enhancer whose store runs each action through [middlewares] in the given order;
     * the last one passes it on to the created store. Each middleware gets the enhanced store, so
     * what it dispatches goes through the whole chain again.
     */
    fun <S> compose(vararg middlewares: Middleware<S>): StoreEnhancer<S> = StoreEnhancer { storeCreator ->
        StoreEnhancer.StoreCreator { reducer, initialState ->
            MiddlewareStore(storeCreator.create(reducer, initialState), middlewares.toList())
        }
    }

    private class MiddlewareStore<S>(
        private val store: Store<S>,
        middlewares: List<Middleware<S>>
    ) : Store<S> by store {

        private var chain: Dispatcher? = null

        init {
            chain = middlewares
                .map { it.create(this) }
                .foldRight(Dispatcher { store.dispatch(it) }) { dispatch, next ->
                    Dispatcher { dispatch.dispatch(next, it) }
                }
        }

        /** Until every middleware is created there is no chain to run an action through. */
        override fun dispatch(action: Any): Any? = (chain
            ?: throw StoreException("An action was dispatched while the middleware was being created.")
        ).dispatch(action)
    }
}
