/*
 * States an operation passes through: three singletons with readable toString names, plus
 * Completed and Failed, which carry the result data and compare by value.
 */
package app.work

sealed class OperationStatus {
    object Queued : OperationStatus() {
        override fun toString() = "Queued"
    }

    object InProgress : OperationStatus() {
        override fun toString() = "InProgress"
    }

    object Cancelled : OperationStatus() {
        override fun toString() = "Cancelled"
    }

    data class Completed(val value: WorkResultData) : OperationStatus()
    data class Failed(val value: WorkResultData) : OperationStatus()
}
