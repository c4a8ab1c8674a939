/*
 * Describes a unit of work: priority, optional tag, worker and operation.
 */
package app.work

interface WorkItem {
    val priority: Priority
    val tag: Any?
    val worker: Worker
    val operation: WorkOperation
}
