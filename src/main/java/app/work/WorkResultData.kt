/*
 * Wraps a result value; empty() always returns one shared instance holding null.
 */
package app.work

data class WorkResultData(val value: Any?) {
    companion object {
        private val EMPTY = WorkResultData(null)

        fun empty() = EMPTY
    }
}
