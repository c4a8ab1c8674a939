/*
 * A suspending task that does the work and reports a WorkResult.
 */
package app.work

interface Worker {
    suspend fun execute(): WorkResult
}
