package app.store

import app.config.StoreAction
import enhancers.StoreEnhancer
import app.logging2.Logger2

/**
 * Returns a new instance of [Store] given the supplied [initialState] of type [S].
 * If the reducer returns a `null` state, the [defaultState] is used instead.
 *
 * @param rethrowErrors When reduction errors are encountered, should they be rethrown.
 */
fun <S> createStore(
    initialState: S,
    defaultState: S,
    logger: Logger2,
    rethrowErrors: Boolean,
    reducer: Reducer<S>,
    enhancer: StoreEnhancer<S>
): Store<S> {
    // The enhancer builds its store from a ReducingStore carrying these error settings. InitAction
    // goes through the enhanced store, so every enhancer sees it first.
    return enhancer.enhance { nextReducer: Reducer<S>, nextState: S ->
        wrapReducer(logger, rethrowErrors, defaultState, nextReducer, nextState)
    }.create(reducer, initialState).apply {
        // After the store is initialized, dispatch the init action
        dispatch(StoreAction.InitAction)
    }
}

/**
 * Returns a [Store] that wraps the supplied [nextReducer] such that errors are caught and logged.
 *
 * @param rethrowErrors When reduction errors are encountered, should they be rethrown.
 */
private fun <S> wrapReducer(
    logger: Logger2,
    rethrowErrors: Boolean,
    defaultState: S,
    nextReducer: Reducer<S>,
    nextState: S
) = ReducingStore(
    nextReducer, nextState, logger, rethrowErrors, defaultState
)
