/*
 * Contract for components that take a WorkOperation and process it within a suspending call.
 */
package app.work

interface WorkProcessor {
    suspend fun process(operation: WorkOperation)
}
