/*
 * Turns each IdentityCleared action into a queued work request that clears the user profile
 * through the TID data source. It waits until that work reports InProgress, Completed or
 * Cancelled, then emits IdentityUpdateTid with a null tid. The upstream runs on the IO dispatcher.
 * An exception is logged and ends the flow without emitting a result.
 */
package identity.tid

import app.diagnostics.ErrorCode
import app.dispatchers.DispatcherProvider
import app.epic.Epic
import app.logging2.Logger2
import app.runtime.TransactionId
import app.state.effects.Updater
import xb.GetState
import app.store.MapState
import app.work.OperationStatus
import app.work.WorkManager
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyIdentity
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyWork
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapNotNull

fun identityClearUserProfileEpic(epicDispatchers: DispatcherProvider): Epic<MapState> {
    return Epic { serviceLocator, actions, getState ->
        clearUserProfile(
            epicDispatchers,
            serviceLocator,
            actions,
            getState
        )
    }
}

private fun clearUserProfile(
    epicDispatchers: DispatcherProvider,
    serviceLocator: ServiceLocator,
    actions: Flow<*>,
    @Suppress("UNUSED_PARAMETER")
    getState: GetState<MapState>
): Flow<IdentityResult.IdentityUpdateTid> {
    val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.FALLBACK
    return actions
        .filterIsInstance<IdentityResult.IdentityCleared>()
        .mapNotNull { updateTid(serviceLocator) }
        .catch { error ->
            logger.d(ErrorCode.ERROR_CLEARING_USER_PROFILE, error)
        }
        .flowOn(epicDispatchers.io)
}

/**
 * Returns null only when the data source is missing. A missing work manager, or an enqueue that
 * gives no handle, still returns IdentityUpdateTid, just without waiting.
 */
private suspend fun updateTid(serviceLocator: ServiceLocator): IdentityResult.IdentityUpdateTid? {
    (serviceLocator.locate(ServiceLocatorKeyIdentity.IDENTITY_TID_DATA_SOURCE) as? Updater<TransactionId, IdentityTidDataSourceKey>)
        ?.let { localDataSource ->
            (serviceLocator.locate(ServiceLocatorKeyWork.WORK_MANAGER) as? WorkManager)?.let { workManager ->
                workManager
                    .enqueue(clearUserProfileRequest(localDataSource))
                    ?.status
                    ?.filter {
                        // first() suspends until a matching status arrives and skips any other
                        // status. If the status flow ends with no match, first() throws
                        // NoSuchElementException, which the catch in clearUserProfile logs.
                        when (it) {
                            is OperationStatus.InProgress,
                            is OperationStatus.Completed,
                            is OperationStatus.Cancelled ->
                                true
                            else ->
                                false
                        }
                    }
                    ?.first()
            }
            // The tid is always null here, whatever status first() returned.
            return IdentityResult.IdentityUpdateTid(tid = null)
        }

    return null
}
