/*
 * Maps each auto-login failure action to the result of the design-time login epic builder, but
 * only when runtime readiness and the success selector both hold for the current state. Otherwise,
 * or on any exception, nothing is emitted, and exceptions are logged first.
 */
package app.auth

import app.config.runtimeReady
import app.designtime.login.designTimeLoginEpic as createEpic
import app.epic.Epic
import app.logging.Logger
import app.store.MapState
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

fun authorizationAutoLoginFailureEpic(): Epic<MapState> = Epic { _, actions, getState ->
    actions.filter { action ->
        action is AuthAction.AutoLoginFailure
    }.map {
        try {
            val state = getState()

            // Infix and evaluates both selectors even if the first is false; only true and true
            // builds the epic.
            val nonShortCircuited = runtimeReady(state) and succeededSelector(state)

            if (nonShortCircuited) {
                createEpic()
            } else {
                null
            }
        } catch (e: Throwable) {
            // Falls back to the default logger when no locator or logger is registered.
            val logger = ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger ?: Logger
            logger.error(e)
            null
        }
    }.filterNotNull()
}
