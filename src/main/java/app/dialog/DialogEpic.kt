package app.dialog

import app.config.SdkMode
import app.config.sdkModeEpic as sdkModeAction
import app.dialog2.DialogAction
import app.dispatchers.DispatcherProvider
import app.epic.Epic
import app.epic.EpicOutput
import app.logging2.Logger2
import app.message.hasMessageSelector
import app.message.mxoExceptionMessageAction
import app.message.systemCodeMessageAction
import app.navigation.NavigationAction
import app.navigation.hasStackSelector
import app.navigation.navigateToDirection
import app.store.MapState
import app.store.Store
import app.util.wrapException
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeActivityLauncher
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import designtime.dialog.DesignTimeDialogSpec
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

/**
 * Shows an alert dialog for every [DialogAction.DialogShow] action.
 */
internal fun dialogEpic(dispatchers: DispatcherProvider): Epic<MapState> =
    Epic { serviceLocator, actions, getState ->

        /*
         * An alert dialog is built in one of two ways:
         *
         * 1) From a system code, with a positive and a negative action. When an action
         *    is not provided, pressing it turns design time off and resets the navigation stack.
         *
         * 2) From an exception, when there is no system code. Acknowledging the message
         *    turns design time off and resets the navigation stack.
         */
        val localFlow = actions.filterIsInstance<DialogAction.DialogShow>()
            .onEach { action ->
                // will not display the dialog if a message is already displayed on the screen
                if (hasMessageSelector(getState())) {
                    // A skipped action is dropped, not queued for later; it still reaches the map
                    // below and becomes a NoOp.
                    return@onEach
                }

                // the design-time UI is only launched when there is no navigation stack yet
                val shouldClearStack = !hasStackSelector(getState())

                // navigate to our Alert Dialog destination
                (serviceLocator.locate(ServiceLocatorKeyState.STORE) as? Store<MapState> ?: Store.NOOP)
                    .dispatch(navigateToDirection(DesignTimeDialogSpec))

                // launch the design-time UI
                if (shouldClearStack) {
                    (serviceLocator.locate(ServiceLocatorKeyState.STORE) as? Store<MapState> ?: Store.NOOP)
                        .dispatch(DesignTimeActivityLauncher.launcher(true))
                }

                // when no action is provided, design time is turned off and the navigation stack is reset
                val negativeAction: () -> Unit = action.onNegativeAction ?: {
                    (serviceLocator.locate(ServiceLocatorKeyState.STORE) as? Store<MapState> ?: Store.NOOP)
                        .dispatch(sdkModeAction(SdkMode.DESIGN_TIME_OFF))
                    (serviceLocator.locate(ServiceLocatorKeyState.STORE) as? Store<MapState> ?: Store.NOOP)
                        .dispatch(NavigationAction.UpdateNavigationStack(null))
                }
                // This default matches the negative one: both turn design time off and clear the
                // navigation stack. A supplied action replaces that reset entirely, so it must do
                // its own reset if one is wanted.
                val positiveAction: () -> Unit = action.onPositiveAction ?: {
                    (serviceLocator.locate(ServiceLocatorKeyState.STORE) as? Store<MapState> ?: Store.NOOP)
                        .dispatch(sdkModeAction(SdkMode.DESIGN_TIME_OFF))
                    (serviceLocator.locate(ServiceLocatorKeyState.STORE) as? Store<MapState> ?: Store.NOOP)
                        .dispatch(NavigationAction.UpdateNavigationStack(null))
                }

                // the message is built from the system code, or from the exception when there is none
                val alertDialogMessage = when (action.systemCode) {
                    // In this branch only onAcknowledge is used; any onPositiveAction or
                    // onNegativeAction on the action is ignored.
                    null -> mxoExceptionMessageAction(
                        mxoException = action.throwable!!.wrapException(),
                        onPositiveClick = {
                            (serviceLocator.locate(ServiceLocatorKeyState.STORE) as? Store<MapState> ?: Store.NOOP)
                                .dispatch(sdkModeAction(SdkMode.DESIGN_TIME_OFF))
                            (serviceLocator.locate(ServiceLocatorKeyState.STORE) as? Store<MapState> ?: Store.NOOP)
                                .dispatch(NavigationAction.UpdateNavigationStack(null))
                        }
                    )

                    else -> systemCodeMessageAction(
                        action.systemCode,
                        null,
                        onNegativeClick = negativeAction,
                        onPositiveClick = positiveAction
                    )
                }

                // will show the alert dialog message
                (serviceLocator.locate(ServiceLocatorKeyState.STORE) as? Store<MapState> ?: Store.NOOP)
                    .dispatch(alertDialogMessage)
            }.flowOn(dispatchers.main)

        // Every handled action becomes a NoOp, so this epic dispatches only through the store and
        // returns nothing to the action stream. The flowOn(main) above keeps the store work on the
        // main dispatcher, while the flowOn(io) below runs the mapping and the logging on io.
        // After an exception, catch logs it and the flow completes, so later DialogShow actions
        // are no longer handled by this epic.
        localFlow.map { EpicOutput.NoOp }
            .catch { throwable ->
                (serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NOOP)
                    .error(throwable)
            }
            .flowOn(dispatchers.io)
    }
