package logwriter

/** The log levels as the host's log writer sees them; same names as the SDK's levels. */
enum class Level2 {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    NONE
}
