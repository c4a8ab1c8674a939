/*
 * Connects the configuration success view to the application store. On attach, it collects the
 * store's state flow, maps each state through the header and message selectors, and pushes the
 * pair to the view. Detach dispatches a configuration reset, and retry dispatches a navigation
 * stack update. Each failure is logged and then reported to the store as an error action.
 */
package app.capture.configuration

import app.capture.configsuccess.headerSelector
import app.capture.configsuccess.messageSelector
import app.logging2.Logger2
import app.dispatchers.DispatcherProvider
import app.navigation.NavigationAction
import app.store.AppState
import app.store.StoreApi
import app.util.MxoException
import app.message.errorAction
import app.capture.configsuccess.ConfigurationAction
import app.presenter.BasePresenter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Presenter for ConnectedConfigurationSuccessPresenter
 *
 * The implementation of [ConfigurationSuccessPresenter]
 *
 * @property store Application store implementation
 */
internal class ConnectedConfigurationSuccessPresenter(
    private val store: StoreApi<AppState>,
    coroutineDispatchers: DispatcherProvider,
    logger: Logger2
) : BasePresenter<ConfigurationSuccessView>(coroutineDispatchers, logger), ConfigurationSuccessPresenter {

    override fun attach(theView: ConfigurationSuccessView) {
        super.attach(theView)
        try {
            // The collection runs in the presenter's scope and continues until that scope is
            // cancelled.
            scope.launch {
                try {
                    store.stateFlow
                        // Map the state to the header and message texts
                        .map { headerSelector(it) to messageSelector(it) }
                        .collect {
                            // The view is nullable, so the safe call skips the update when no view
                            // is attached.
                            view?.showTexts(it.first, it.second)
                        }
                } catch (e: CancellationException) {
                    // Rethrowing cancellation lets the coroutine stop normally instead of being
                    // reported as an error below.
                    throw e
                } catch (e: Throwable) {
                    logger.error(e)
                    val mxoException = e as? MxoException
                    // The error is dispatched again, wrapped in a new MxoException, when e is not
                    // an MxoException or when dispatching its own error action returns null.
                    if (mxoException == null || store.dispatch(errorAction(mxoException)) == null) {
                        store.dispatch(errorAction(MxoException(e)))
                    }
                }
            }
        } catch (e: Throwable) {
            // This catches failures from launching the coroutine; errors during collection are
            // handled inside it.
            logger.error(e)
            val mxoException = e as? MxoException
            if (mxoException == null || store.dispatch(errorAction(mxoException)) == null) {
                store.dispatch(errorAction(MxoException(e)))
            }
        }
    }

    override fun detach() {
        super.detach()
        // The reset is dispatched after the base detach has run.
        store.dispatch(ConfigurationAction.ResetAction)
    }

    override fun retry() {
        try {
            store.dispatch(NavigationAction.UpdateNavigationStack(null))
        } catch (e: Exception) {
            logger.error(e)
            val mxoException = e as? MxoException
            if (mxoException == null || store.dispatch(errorAction(mxoException)) == null) {
                store.dispatch(errorAction(MxoException(e)))
            }
        }
    }
}
