/*
 * Accepts a work item and returns the WorkOperation handed back for it.
 */
package app.work

interface WorkManager {
    fun enqueue(
        request: WorkItem
    ) : WorkOperation
}
