/*
 * Writes a new log file directory path to the design-time admin settings on the IO dispatcher for
 * each UpdateLogFileDirectory action, and reports progress as LogFileState values. flatMapMerge
 * gives each action its own inner flow, so overlapping updates run side by side and none is
 * cancelled. Each inner flow emits Loading, then either SetDirectoryPathFailure or Idle, and the
 * reducer in this package handles every one of these states.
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
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Update the log file directory location in configuration setting:
 *
 * Success:
 * action: [LogFileState.UpdateLogFileDirectory], next: [LogFileState.Idle]
 *
 * Failure:
 * action: [LogFileState.UpdateLogFileDirectory], next: [LogFileState.SetDirectoryPathFailure]
 */
fun adminConfigLogFileDirectoryLocationEpic(epicDispatchers: DispatcherProvider): Epic<MapState> = Epic { serviceLocator, actions, _ ->
    createEpic(epicDispatchers, serviceLocator, actions)
}

private fun createEpic(epicDispatchers: DispatcherProvider, serviceLocator: ServiceLocator, actions: Flow<Any>) =
    actions.filterIsInstance<LogFileState.UpdateLogFileDirectory>().flatMapMerge { action ->
        flow<LogFileState> {
            emit(LogFileState.Loading)

            try {
                // When designtimeAdminConfigSettings is null the write is skipped with no
                // exception, so the flow still ends with Idle.
                serviceLocator.designtimeAdminConfigSettings?.apply {
                    setLogDirectoryPath(action.path)
                }
            } catch (ex: Throwable) {
                emit(LogFileState.SetDirectoryPathFailure(FileLoggingError.PERSIST_LOG_TO_FILE_FAILURE, ex))
                // Ends the inner flow here so Idle is not emitted after a failure.
                return@flow
            }

            emit(LogFileState.Idle)
        }.flowOn(epicDispatchers.io)
    }
