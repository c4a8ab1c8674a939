/*
 * Runs the request's worker, turning anything it throws into a WorkResult.Failure rather than
 * letting it escape.
 */
package app.work

class OneTimeWorkOperation(workRequest: WorkItem) : AbstractWorkOperation(workRequest) {
    override val tag: Any?
        get() = workRequest.tag

    override suspend fun execute2(): WorkResult = runCatching {
        workRequest.worker.execute()
    }.getOrElse {
        WorkResult.Failure(it)
    }
}
