package logwriter

/**
 * A log writer that the host app hands to the SDK through its logging configuration; it receives
 * every log entry that passes the configured filter.
 */
fun interface Consent {
    fun write(level: Level2, component: Component, message: String, throwable: Throwable?)
}
