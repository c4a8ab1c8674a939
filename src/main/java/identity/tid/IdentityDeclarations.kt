/*
 * Builds a VERY_HIGH priority ClearUserProfile work item whose worker calls deleteAll on the given
 * tid data source.
 */
package identity.tid

import app.runtime.TransactionId
import app.state.effects.Updater
import app.work.DefaultWorkItem
import app.work.Priority
import app.work.WorkItem
import app.work.WorkResult
import app.work.Worker

fun clearUserProfileRequest(tidDataSource: Updater<TransactionId, IdentityTidDataSourceKey>): WorkItem {
    return DefaultWorkItem(Priority.VERY_HIGH, "ClearUserProfile", object : Worker {
        override suspend fun execute(): WorkResult {
            return try {
                tidDataSource.deleteAll()
                WorkResult.Success(null)
            } catch (t: Throwable) {
                // Any throwable from deleteAll is wrapped in a Failure instead of escaping
                // execute.
                WorkResult.Failure(t)
            }
        }
    })
}
