/*
 * Connects the admin-config screen to a shared store: user actions on the screen become dispatched
 * actions, and the view's enabled flag follows the store's state. attach must run first. It clears
 * the menu items through log() and starts a coroutine in the presenter scope that keeps pushing
 * changes of shareAllowed to the view.
 */
package adminconfig.ui

import adminconfig.actions.AdminConfigActions
import adminconfig.epics.shareAllowed
import adminconfig.epics.LogFileState
import adminconfig.epics.adminConfigShareLogFiles
import app.dispatchers.DispatcherProvider
import app.diagnostics.FileLoggingError
import app.logging2.Logger2
import app.menu.state.MenuAction
import app.message.errorAction
import app.presenter.BasePresenter
import app.store.MapState
import app.store.StoreApi
import app.util.MxoException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class AdminConfigStateConnectedPresenter(
    private val store: StoreApi<MapState>,
    logger: Logger2,
    epicDispatchers: DispatcherProvider
) : BasePresenter<AdminConfigView>(epicDispatchers, logger), AdminConfigStatePresenter {

    private fun log() {
        try {
            store.dispatch(MenuAction.SetMenuItems(emptyList()))
        } catch (e: Throwable) {
            logger.error(FileLoggingError.UNHANDLED_EXCEPTION_THROWN, e)
            // A throwable that is not an MxoException is wrapped in one, so the error action
            // always receives an MxoException.
            if ((e as? MxoException)?.let { store.dispatch(errorAction(it)) } == null) {
                store.dispatch(errorAction(MxoException(e)))
            }
        }
    }

    override fun setLogEnabled(enabled: Boolean) {
        store.dispatch(LogFileState.LogEnabled(enabled))
    }

    override fun attach(theView: AdminConfigView) {
        super.attach(theView)
        try {
            log()
            scope.launch {
                launch {
                    try {
                        // distinctUntilChanged means setEnabled runs only when shareAllowed's
                        // result flips, not on every state update; if view is null the value is
                        // dropped.
                        store.stateFlow
                            .map { shareAllowed(it) }
                            .distinctUntilChanged()
                            .collect {
                                view?.setEnabled(it)
                            }
                    } catch (e: Throwable) {
                        // Failures while collecting are logged here, inside the coroutine, because
                        // the outer catch only covers the launch call itself.
                        logger.log(e)
                    }
                }
            }
        } catch (e: Exception) {
            logger.log(e)
        }
    }

    override fun resetConfig() {
        store.dispatch(AdminConfigActions.reset())
    }

    fun retry() {
        log()
    }

    override fun shareLog() {
        try {
            scope.launch {
                try {
                    (store.dispatch(adminConfigShareLogFiles()) as Flow<Boolean>).collect()
                } catch (e: Throwable) {
                    logger.log(e)
                }
            }
        } catch (e: Exception) {
            logger.log(e)
        }
    }
}
