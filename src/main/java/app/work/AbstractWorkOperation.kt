/*
 * Ties an operation's priority to its WorkItem and compares operations only by priority, so equal
 * priorities compare as 0.
 */
package app.work

abstract class AbstractWorkOperation(protected val workRequest: WorkItem) : WorkOperation2(),
    Comparable<WorkOperation> {
    final override val priority: Priority
        get() = workRequest.priority

    override fun compareTo(other: WorkOperation): Int = when {
        this.priority > other.priority -> 1
        this.priority < other.priority -> -1
        else -> 0
    }
}
