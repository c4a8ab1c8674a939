/*
 * On each store Init action, reads the saved tid for the configured thinstance and siteKey from
 * the tid data source and turns the outcome into a load success or load failure result. The lookup
 * and the read run on the io dispatcher, and exceptions also become failures.
 */
package identity.tid

import app.config.StoreAction
import app.datasource.IdentityTidDataSource
import app.diagnostics.ErrorCode
import app.dispatchers.DispatcherProvider
import app.epic.Epic
import app.logging2.Logger2
import app.store.AppState
import app.util.Result
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyIdentity
import identity.tid.IdentityResult.IdentityLoadTIDFailure
import identity.tid.IdentityResult.IdentityLoadTIDSuccess
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapLatest

/**
 * If another Init arrives before a read finishes, mapLatest cancels that read, so only the newest
 * config's result is emitted.
 */
fun identityLoadTidEpic(epicDispatchers: DispatcherProvider): Epic<AppState> = Epic { serviceLocator, actions, _ ->
    actions.filterIsInstance<StoreAction.Init>()
        .mapLatest {
            // retrieve the value
            when (val result = (serviceLocator.locate(ServiceLocatorKeyIdentity.IDENTITY_TID_DATA_SOURCE) as? IdentityTidDataSource)?.retrieve(IdentityTidDataSourceKey(it.config.thinstance, it.config.siteKey))) {
                is Result.Failure -> IdentityLoadTIDFailure(result.value?.systemCode, result.value?.cause)
                is Result.Success -> IdentityLoadTIDSuccess(result.value)
                // The value is null when the located service is missing or is not an
                // IdentityTidDataSource, because the safe calls stop before retrieve.
                null -> IdentityLoadTIDFailure(ErrorCode.ERROR_LOADING_TID, null)
            }
        }.catch {
            val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2
            logger.error(it)
            // Emitting a failure lets the reducer still clear isLoadingTid and tid when the lookup
            // or retrieve throws.
            emit(IdentityLoadTIDFailure(ErrorCode.ERROR_LOADING_TID, it))
        }.flowOn(epicDispatchers.io)
}
