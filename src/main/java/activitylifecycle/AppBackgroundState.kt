/*
 * Holds optional Int markers for the last stopped, paused, started and resumed events. allEqual is
 * true only when all four match, including when all four are null.
 */
package activitylifecycle

data class AppBackgroundState(
    val lastStopped: Int? = null,
    val lastPaused: Int? = null,
    val lastStarted: Int? = null,
    val lastResumed: Int? = null,
) {
    fun allEqual(): Boolean {
        return lastStopped == lastPaused && lastStopped == lastResumed && lastStopped == lastStarted
    }

    override fun toString(): String {
        return "AppBackGrounded(" +
            "lastStopped=$lastStopped, " +
            "lastPaused=$lastPaused, " +
            "lastStarted=$lastStarted, " +
            "lastResumed=$lastResumed)"
    }
}
