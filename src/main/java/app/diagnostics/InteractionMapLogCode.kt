package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

/** The interaction map codes under the name the map's data sources use. */
typealias ConfigMode = InteractionMapLogCode

/**
 * Interaction map codes (INTERACTION 38xx).
 */
enum class InteractionMapLogCode(
    override val message: String,
    override val number: Int,
    override val level: LogLevel,
    override val component: Component
) : LogRecord {
    FETCH_RESULT(
        "Interaction map fetch result: %s",
        3800,
        LogLevel.VERBOSE,
        Component.INTERACTION
    ),
    FETCH_CHANGED(
        "Interaction map changed.",
        3801,
        LogLevel.DEBUG,
        Component.INTERACTION
    ),
    FETCH_NOT_CHANGED(
        "Interaction map not changed.",
        3802,
        LogLevel.DEBUG,
        Component.INTERACTION
    ),
    FETCH_EMPTY(
        "Interaction map is empty.",
        3803,
        LogLevel.DEBUG,
        Component.INTERACTION
    ),
    UNKNOWN_FETCH_ERROR(
        "An unknown error occurred fetching the interaction map.",
        3804,
        LogLevel.ERROR,
        Component.INTERACTION
    ),
    SERVER_FETCH_ERROR(
        "The server returned an error fetching the interaction map.",
        3805,
        LogLevel.ERROR,
        Component.INTERACTION
    ),
    SERVER_SUCCESS(
        "Interaction map fetched. Site key: %s, touchpoint: %s, ETag: %s, allowed: %s",
        3806,
        LogLevel.VERBOSE,
        Component.INTERACTION
    ),
    SERVER_SUCCESS_CACHE(
        "Interaction map not modified. ETag: %s",
        3807,
        LogLevel.VERBOSE,
        Component.INTERACTION
    ),
    SERVER_FAILURE(
        "Interaction map fetch failed. Org: %s, touchpoint: %s, response code: %s",
        3808,
        LogLevel.ERROR,
        Component.INTERACTION
    ),
    INVALID_KEY_FOR_OPERATION(
        "Invalid key %s for operation %s.",
        3809,
        LogLevel.ERROR,
        Component.INTERACTION
    ),
    LOAD_INTERACTIONS_SUCCESS(
        "Interaction map loaded: %s",
        3810,
        LogLevel.VERBOSE,
        Component.INTERACTION
    ),
    LOAD_INTERACTIONS_FAILURE(
        "There was an error loading the interaction map.",
        3811,
        LogLevel.ERROR,
        Component.INTERACTION
    ),
    PERSIST_SUCCESS(
        "Interaction map saved.",
        3812,
        LogLevel.VERBOSE,
        Component.INTERACTION
    ),
    PERSIST_FAILURE(
        "There was an error saving the interaction map: %s",
        3813,
        LogLevel.ERROR,
        Component.INTERACTION
    ),
    ERROR_CHECKING_ALLOWED(
        "There was an error checking whether path %s with value %s is allowed: %s",
        3814,
        LogLevel.ERROR,
        Component.INTERACTION
    ),
    WORK_STATUS(
        "Interaction map work status: %s",
        3815,
        LogLevel.VERBOSE,
        Component.INTERACTION
    );

    override val tag: String get() = name

    override fun toString(): String = """
        ${this::class.java.simpleName}: {
            code: $number,
            i18nKey: $name
        }
    """.trimIndent()
}
