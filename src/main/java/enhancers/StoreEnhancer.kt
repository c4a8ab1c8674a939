package enhancers

import app.store.Reducer
import app.store.Store

/** Wraps the creation of a store, returning a creator of the enhanced store. */
fun interface StoreEnhancer<S> {

    fun enhance(storeCreator: StoreCreator<S>): StoreCreator<S>

    fun interface StoreCreator<S> {
        fun create(reducer: Reducer<S>, initialState: S): Store<S>
    }
}
