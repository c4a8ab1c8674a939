/*
 * Returns the flow store and the main store, falling back to their EMPTY_STORE constants so
 * neither getter ever returns null.
 */
package com.zalbetia.mxo.internal.services

import app.store.MapState
import app.store.Store
import app.store.StoreApi

val ServiceLocator?.flowStore: StoreApi<MapState>
    get() = (this?.locate(ServiceLocatorKeyState.FLOW_STORE) as? StoreApi<MapState>)
        ?: StoreApi.EMPTY_STORE

val ServiceLocator?.store: Store<MapState>
    get() = this?.locate(ServiceLocatorKeyState.STORE) as? Store<MapState> ?: Store.EMPTY_STORE
