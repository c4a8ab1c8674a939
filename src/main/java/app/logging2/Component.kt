package app.logging2

/**
 * The SDK area a log record comes from. ANY alone enables every component; NONE alone enables none.
 */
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
