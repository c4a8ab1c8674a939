package app.storage

/**
 * Provides a new [Regex] for detecting the error returned by the backend when using an unknown touchpoint.
 */
val unknownTouchpointPattern: Regex
    get() = Regex(
        pattern = "Touchpoint (.+) is not known in this Release of Space (.+)",
        option = RegexOption.IGNORE_CASE
    )
