package app.logging2

/**
 * Carried as systemCode in the InteractionMapState2 failure states.
 */
interface LogRecord {

    // Label of the record
    val tag: String

    // Log message
    val message: String?

    // Logging priority
    val level: LogLevel

    // App component
    val component: Component

    // Number of the record
    val number: Int
}
