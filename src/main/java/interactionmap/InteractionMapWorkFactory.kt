/*
 * Builds a work item with very high priority and a fixed tag, whose worker calls the given
 * retriever once with the key. A Success becomes a successful WorkResult carrying the value, and a
 * Failure carries its exception. A thrown error is logged and returned as a wrapped failure, so
 * execute does not throw.
 */
package interactionmap

import app.logging2.Logger2
import app.state.effects.Retriever
import app.util.MxoException
import app.util.Result
import app.util.wrapException
import app.work.DefaultWorkItem
import app.work.Priority
import app.work.Worker
import app.work.WorkResult
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon

fun interactionMapWorkRequest(
    dataSource: Retriever<InteractionMap?, InteractionMapDataSourceKey>,
    key: InteractionMapDataSourceKey
) = DefaultWorkItem(
    Priority.VERY_HIGH, "INTERACTION_MAP_WORK_TAG",
    object : Worker {
        override suspend fun execute(): WorkResult {
            return try {
                when (val result = dataSource.retrieve(key)) {
                    is Result.Success -> WorkResult.Success(result.value)
                    is Result.Failure -> WorkResult.Failure(result.value)
                }
            } catch (t: Throwable) {
                // Falls back to the default logger when none is registered
                val coreLogger = ServiceLocator.getInstance()
                    ?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2
                // The logger is looked up when the failure happens, so whatever logger is
                // registered at that moment is the one used.
                coreLogger.error(t)
                WorkResult.Failure(t.wrapException())
            }
        }
    })
