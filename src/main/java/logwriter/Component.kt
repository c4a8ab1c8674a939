package logwriter

/** The SDK areas as the host's log writer sees them; same names as the SDK's components. */
enum class Component {
    ANY,
    NONE,
    ADMIN_UI,
    INTERACTION,
    AUTOMATIC,
    NETWORKING,
    FILELOGGING,
    DATABASE,
    TOUCHPOINT,
    APP_INSTALL,
    IDENTITY,
    STATE,
    CONFIGURATION
}
