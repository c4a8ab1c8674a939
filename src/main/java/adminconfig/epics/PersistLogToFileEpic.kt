/*
 * Saves the log-to-file toggle in the design-time admin settings for each LogEnabled action. Each
 * inner flow emits Loading, calls setLogToFileEnabled, then emits Stopped or
 * PersistLogToFileFailure. flatMapLatest cancels an unfinished inner flow when a newer toggle
 * arrives, so only the latest value gets its result reported. flowOn comes after flatMapLatest, so
 * the whole combined flow runs on the IO dispatcher.
 */
package adminconfig.epics

import app.dispatchers.DispatcherProvider
import app.diagnostics.FileLoggingError
import app.epic.Epic
import app.store.MapState
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.designtimeAdminConfigSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Persist logging to file in configuration setting:
 *
 * Success:
 * action: [LogFileState.LogEnabled], next: [LogFileState.Stopped]
 *
 * Failure:
 * action: [LogFileState.LogEnabled], next: [LogFileState.PersistLogToFileFailure]
 */
fun adminConfigPersistLogToFileEpic(epicDispatchers: DispatcherProvider): Epic<MapState> = Epic { serviceLocator, actions, _ ->
    createEpic(epicDispatchers, serviceLocator, actions)
}

private fun createEpic(epicDispatchers: DispatcherProvider, serviceLocator: ServiceLocator, actions: Flow<Any>) =
    actions.filterIsInstance<LogFileState.LogEnabled>().flatMapLatest { action ->
        flow<LogFileState> {
            emit(LogFileState.Loading)
            try {
                // Null settings skip the call without error, and Stopped is still emitted.
                serviceLocator.designtimeAdminConfigSettings?.apply {
                    setLogToFileEnabled(action.enabled)
                }
            } catch (ex: Throwable) {
                emit(LogFileState.PersistLogToFileFailure(FileLoggingError.PERSIST_LOG_TO_FILE_FAILURE, ex))
                // Returning here keeps Stopped from following the failure state.
                return@flow
            }

            emit(LogFileState.Stopped)
        }
    }.flowOn(epicDispatchers.io)
