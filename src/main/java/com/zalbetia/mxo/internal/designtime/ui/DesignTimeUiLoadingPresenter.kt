/*
 * Drives a loading indicator from the store: on attach it derives a loading flag from each state
 * and passes only changes of that flag to the view.
 */
package com.zalbetia.mxo.internal.designtime.ui

import app.dispatchers.DispatcherProvider
import app.loading.LoadingPresenter
import app.loading.LoadingView
import app.logging2.Logger2
import app.presenter.BasePresenter
import app.store.MapState
import app.store.StoreApi
import designtime.loading.getHasLoading
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

internal class DesignTimeUiLoadingPresenter(
    private val store: StoreApi<MapState>,
    dispatchers: DispatcherProvider,
    logger: Logger2,
) : BasePresenter<LoadingView>(dispatchers, logger), LoadingPresenter {

    override fun attach(theView: LoadingView) {
        super.attach(theView)
        scope.launch {
            launch {
                // getHasLoading() builds a selector applied to every state, and
                // distinctUntilChanged drops repeats, so flags true, true, false give two
                // showLoading calls; with no view, the call is skipped.
                store.stateFlow
                    .map { getHasLoading()(it) }
                    .distinctUntilChanged()
                    .collect { view?.showLoading(it) }
            }
        }
    }
}
