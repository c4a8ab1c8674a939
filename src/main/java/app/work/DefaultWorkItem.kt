/*
 * Pairs a worker with its priority and tag, and lazily creates one OneTimeWorkOperation for
 * itself, reused on every operation read.
 */
package app.work

open class DefaultWorkItem(
    override val priority: Priority,
    override val tag: Any?,
    override val worker: Worker,
) : WorkItem {
    private val workOperation: OneTimeWorkOperation by lazy {
        OneTimeWorkOperation(
            this@DefaultWorkItem
        )
    }

    override val operation: AbstractWorkOperation
        get() = workOperation
}
