package app.appinstall.epic

import app.diagnostics.AppInstallError
import app.dispatchers.DispatcherProvider
import app.epic.Epic
import app.logging2.Logger2
import app.state.effects.Updater
import app.store.MapState
import app.util.Result
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyRuntime
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

/**
 * Creates the epic that loads the app install time and stores it when none is stored yet.
 */
fun appInstallTimeEpic(
    epicDispatchers: DispatcherProvider
): Epic<MapState> =
    Epic<MapState> { sl, actions, _ ->
        timeEpic(epicDispatchers, sl, actions)
    }

/**
 * On [AppInstallResult.Loading], reads the stored app install time from the writable data source.
 * A missing or zero value is replaced by the current time, which is then stored. The resulting
 * time is emitted as [AppInstallResult.UpdateTime].
 */
private fun timeEpic(
    epicDispatchers: DispatcherProvider,
    sl: ServiceLocator,
    actions: Flow<Any>
): Flow<Any> =
    actions
        .filterIsInstance<AppInstallResult.Loading>()
        .map {
            // Read before the data source so the stored value and the emitted value are the same
            // number.
            val currentTimestamp: Long = System.currentTimeMillis()

            // Without a writable data source nothing is stored, so each Loading emits the current
            // time.
            val dataSource =
                sl.locate(ServiceLocatorKeyRuntime.RUNTIME_APP_INSTALL_TIME_WRITABLE_DATASOURCE) as? Updater<Long, NoParamsSingleton>

            // Retrieve what was previously stored:
            val storedTimestamp =
                when (val dataSourceResult = dataSource?.retrieve(NoParamsSingleton)) {
                    is Result.Failure, null -> null
                    is Result.Success -> dataSourceResult.value
                }

            // A missing or zero stored value is replaced by the current time.
            val installTime = if (storedTimestamp == null || storedTimestamp == 0L) {
                // The update result is not checked; the current time is emitted even if the write
                // fails.
                dataSource?.upsert(NoParamsSingleton, currentTimestamp)
                currentTimestamp
            } else {
                // Record whatever came from the data source:
                storedTimestamp
            }

            AppInstallResult.UpdateTime(installTime)
        }
        .catch { cause ->
            val logger = sl.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NOOP
            // Errors are only logged and no result action is emitted. The flow then completes.
            logger.log(AppInstallError.APP_INSTALL_TIME_ERROR_UPDATING, cause)
        }
        .flowOn(epicDispatchers.io)
