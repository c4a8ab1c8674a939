/*
 * Writes the tid carried by each IdentityUpdateTid action to the tid data source and reports the
 * write as a result action. The key comes from the server config and credentials in the current
 * state. Updates with a null tid produce nothing, and the work runs on the io dispatcher.
 */
package identity.tid

import app.config.credentials
import app.config.serverConfig
import app.datasource.IdentityTidDataSource
import app.diagnostics.ErrorCode
import app.dispatchers.DispatcherProvider
import app.epic.Epic
import app.logging2.Logger2
import app.store.AppState
import app.util.Result
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyIdentity
import identity.tid.IdentityResult.IdentityLoading
import identity.tid.IdentityResult.IdentityPersistTidFailure
import identity.tid.IdentityResult.IdentityUpdateTid
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapLatest

fun identityPersistTidEpic(epicDispatchers: DispatcherProvider): Epic<AppState> = Epic { serviceLocator, actions, getState ->
    actions.filterIsInstance<IdentityUpdateTid>()
        .mapLatest {
            // A null tid maps to null, which filterNotNull drops, so an update to a null tid
            // writes nothing and emits nothing.
            it.tid?.let { tid ->
                val state = getState()
                val thinstance = serverConfig(state)
                val siteKey = credentials(state)
                // The key is read from the store when the action is handled, not from the action,
                // so it follows the config in force at write time.
                val key = IdentityTidDataSourceKey(thinstance, siteKey)

                val dataSource = serviceLocator.locate(ServiceLocatorKeyIdentity.IDENTITY_TID_DATA_SOURCE) as? IdentityTidDataSource

                // A missing data source leaves result null, which takes the else branch below and
                // is reported the same way as a write that did not fail.
                val result = dataSource?.upsert(key, tid)

                // The reducer clears the persist flag and any earlier persist error on this
                // result; a failed write is a persist failure.
                if (result is Result.Failure) {
                    IdentityPersistTidFailure(ErrorCode.FAILED_TO_SAVE_TID, result.value)
                } else {
                    IdentityLoading
                }
            } ?: run { null }
        }.filterNotNull()
        .catch<Any> {
            val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2
            logger.error(it)
            // Exceptions thrown while reading state, locating the data source or upserting are
            // passed as the failure's error, alongside FAILED_TO_SAVE_TID.
            emit(IdentityPersistTidFailure(ErrorCode.FAILED_TO_SAVE_TID, it))
        }.flowOn(epicDispatchers.io)
}
