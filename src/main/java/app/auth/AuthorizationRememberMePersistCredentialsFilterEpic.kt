/*
 * Turns each successful login action into an action that persists the remember-me credentials.
 * Every other action is ignored. The access token, client credentials and remember-me flag are
 * copied field for field.
 */
package app.auth

import app.epic.Epic
import app.store.MapState
import com.zalbetia.mxo.internal.services.ServiceLocator
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map

/**
 * Listens for [AuthAction.PerformLoginSuccess] actions.
 *
 * Maps them into [AuthAction.PersistRememberMeCredentials] actions.
 */
fun authorizationRememberMePersistCredentialsFilterEpic(): Epic<MapState> =
    Epic(::buildEpicFlow)

/**
 * Neither the locator nor getState is read, so the output depends only on the action stream: one
 * persist action per login success, in arrival order.
 */
private fun buildEpicFlow(
    locator: ServiceLocator,
    actions: Flow<Any>,
    getState: () -> MapState
): Flow<Any> =
    actions
        .filterIsInstance<AuthAction.PerformLoginSuccess>()
        .map {
            AuthAction.PersistRememberMeCredentials(
                authenticationAccessToken = it.authenticationAccessToken,
                clientCredentials = it.clientCredentials,
                rememberMe = it.rememberMe
            )
        }
