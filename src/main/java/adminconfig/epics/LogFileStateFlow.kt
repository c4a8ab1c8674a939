/*
 * Turns each stop action into exactly one LoadLogToFileSuccess or LoadLogToFileFailure state by
 * reading the design-time admin settings from the service locator. Errors thrown while reading are
 * logged and reported as a state instead of ending the flow.
 */
package adminconfig.epics

import com.zalbetia.mxo.internal.initialization.InitializationAction
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.designtimeAdminConfigSettings
import app.diagnostics.FileLoggingError
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.logging2.Logger2

internal class LogFileStateFlow(
    private val actions: Flow<Any?>,
    private val serviceLocator: ServiceLocator?
) : Flow<LogFileState> {
    override suspend fun collect(collector: FlowCollector<LogFileState>) {
        actions.collect(
            LogFileStateCollector(
                collector = collector,
                serviceLocator = serviceLocator
            )
        )
    }

    private class LogFileStateCollector(
        private val collector: FlowCollector<LogFileState>,
        private val serviceLocator: ServiceLocator?
    ) : FlowCollector<Any?> {

        override suspend fun emit(value: Any?) {
            // This cast sits outside the try, so any value that is not a Stop throws a
            // ClassCastException and ends collection; the input must come through
            // FilteredInitFlow.
            value as InitializationAction.Stop

            val nextState = try {
                // A null locator or missing settings gives (false, null) through the safe calls;
                // the settings are looked up once for each field.
                LogFileState.LoadLogToFileSuccess(
                    serviceLocator.designtimeAdminConfigSettings?.isLogToFileEnabled() ?: false,
                    serviceLocator.designtimeAdminConfigSettings?.getLogDirectoryPath()
                )
            } catch (t: Throwable) {
                // If there is no locator, or the located service is not a Logger2, this falls back
                // to the companion logger.
                val logger = serviceLocator?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
                    ?: Logger2.Companion
                logger.error(FileLoggingError.LOAD_LOG_TO_FILE_FAILURE, t)
                LogFileState.LoadLogToFileFailure(systemCode = FileLoggingError.LOAD_LOG_TO_FILE_FAILURE, throwable = t)
            }

            // Emits after either branch, so a read failure still produces exactly one state for
            // each stop action.
            collector.emit(nextState)
        }
    }
}
