package app.logging2

/**
 * Logging priority. The order matters: with one enabled level, [CompositeLogger.AbstractLogger.isLoggable]
 * passes every level whose ordinal is at least that level's ordinal, and NONE (last) lets nothing through.
 */
enum class LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    NONE
}
