/*
 * Pushes the title id from store state to the attached TitleView: on attach it collects the state
 * flow, skips states without a title id, and calls setTitleById only when the id changes.
 */
package com.zalbetia.mxo.internal.designtime.ui

import app.dispatchers.DispatcherProvider
import app.logging2.Logger2
import app.presenter.BasePresenter
import app.store.MapState
import app.store.StoreApi
import app.title.titleIdSelector
import app.title.ui.TitleCallbacks
import app.title.ui.TitleView
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch

internal class DesignTimeUiTitlePresenter(
    private val store: StoreApi<MapState>,
    dispatchers: DispatcherProvider,
    logger: Logger2
) : BasePresenter<TitleView>(dispatchers, logger), TitleCallbacks {
    override fun attach(theView: TitleView) {
        super.attach(theView)
        scope.launch {
            launch {
                store.stateFlow
                    .mapNotNull {
                        // Null ids are dropped here, so a state without a title id leaves the
                        // current title unchanged rather than clearing it.
                        titleIdSelector(it)
                    }
                    .distinctUntilChanged()
                    .collect { titleId ->
                        view?.setTitleById(titleId)
                    }
            }
        }
    }
}
