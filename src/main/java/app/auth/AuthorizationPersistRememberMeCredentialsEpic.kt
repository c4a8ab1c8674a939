/*
 * Writes the remember-me choice and the matching client credentials for the current site whenever
 * a PersistRememberMeCredentials action arrives. The site key and server config come from state,
 * and two updaters come from the service locator. All four must be present before anything is
 * written, or a SAVE_REMEMBER_ME_FAILURE action is emitted instead. The flag is written first,
 * then the credentials are upserted or deleted depending on it, and
 * PersistRememberMeCredentialsStart is emitted afterward. Writes run on the io dispatcher,
 * mapLatest cancels an unfinished persist when a newer one arrives, and a thrown exception is
 * logged and completes the flow.
 */
package app.auth

import app.auth.AuthAction.PersistRememberMeCredentials
import app.auth.AuthAction.PersistRememberMeCredentialsFailure
import app.auth.AuthAction.PersistRememberMeCredentialsStart
import app.config.credentials
import app.config.serverConfig
import app.dispatchers.DispatcherProvider
import app.diagnostics.ActionErrorCode
import app.diagnostics.CoreErrorCode
import app.epic.Epic
import app.logging2.Logger2
import app.state.effects.Updater
import app.store.MapState
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyDesignTime
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapLatest

fun createPersistRememberMeCredentialsEpic(epicDispatchers: DispatcherProvider): Epic<MapState> {
    return Epic { serviceLocator, actions, getState ->

        actions
            .filterIsInstance<PersistRememberMeCredentials>()
            .mapLatest { action: PersistRememberMeCredentials ->
                val state = getState()

                // These state checks come before any locator lookup, so a missing key or config
                // fails without logging anything.
                val siteKey = credentials(state)
                    ?: return@mapLatest PersistRememberMeCredentialsFailure(ActionErrorCode.SAVE_REMEMBER_ME_FAILURE, null)

                val thinstanceInfo = serverConfig(state)
                    ?: return@mapLatest PersistRememberMeCredentialsFailure(ActionErrorCode.SAVE_REMEMBER_ME_FAILURE, null)

                // Both updaters are resolved before the first write, so a missing service fails
                // the request with nothing written.
                val credentialsUpdater = serviceLocator
                    ?.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_CREDENTIALS) as? Updater<ClientCredentials, ClientCredentialsDataSourceKey>
                if (credentialsUpdater == null) {
                    // Report the missing service before failing
                    (serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT)
                        .error(CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null, Updater::class.simpleName)
                    return@mapLatest PersistRememberMeCredentialsFailure(ActionErrorCode.SAVE_REMEMBER_ME_FAILURE, null)
                }

                val rememberMeUpdater = serviceLocator
                    ?.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_REMEMBER_ME) as? Updater<Boolean, RememberMeDataSourceKey>
                if (rememberMeUpdater == null) {
                    // Report the missing service before failing
                    (serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT)
                        .error(CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null, Updater::class.simpleName)
                    return@mapLatest PersistRememberMeCredentialsFailure(ActionErrorCode.SAVE_REMEMBER_ME_FAILURE, null)
                }

                // The results of these writes are not inspected, and the action at the end is
                // emitted whatever they return.
                rememberMeUpdater.upsert(
                    key = RememberMeDataSourceKey(siteKey = siteKey, thinstance = thinstanceInfo),
                    value = action.rememberMe,
                )
                // The flag and the credentials use keys built from the same siteKey and
                // thinstanceInfo, which is how the fetch epic reads both back for one site.
                if (action.rememberMe) {
                    credentialsUpdater.upsert(
                        key = ClientCredentialsDataSourceKey(siteKey = siteKey, thinstance = thinstanceInfo),
                        value = action.clientCredentials,
                    )
                } else {
                    // With remember-me off, the credentials are not written. The stored ones are deleted
                    // for the same request.
                    credentialsUpdater.delete(
                        key = ClientCredentialsDataSourceKey(siteKey = siteKey, thinstance = thinstanceInfo),
                    )
                }

                // Reaching this line means both required writes were issued, and the branch above
                // decided whether they were an upsert or a delete.
                PersistRememberMeCredentialsStart
            }
            .catch { ex ->
                (serviceLocator?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT)
                    .logThrowable(ex)
            }
            .flowOn(epicDispatchers.io)
    }
}
