package diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

/**
 * On-screen interaction tracking codes (INTERACTION 33xx); each takes the interaction id.
 */
enum class InteractionLog(
    override val message: String,
    override val number: Int,
    override val level: LogLevel,
    override val component: Component
) : LogRecord {
    INTERACTION_APPEARS_ON_SCREEN(
        "Interaction %s appears on screen.",
        3300,
        LogLevel.VERBOSE,
        Component.INTERACTION
    ),
    INTERACTION_ALREADY_ON_SCREEN(
        "Interaction %s is already on screen.",
        3301,
        LogLevel.VERBOSE,
        Component.INTERACTION
    ),
    INTERACTION_ON_SCREEN_IGNORED(
        "Interaction %s on screen is ignored.",
        3302,
        LogLevel.VERBOSE,
        Component.INTERACTION
    ),
    INTERACTION_NOT_SENT_PREVIEW(
        "Interaction %s is not sent during a preview.",
        3303,
        LogLevel.DEBUG,
        Component.INTERACTION
    ),
    INTERACTION_NOT_AVAILABLE(
        "Interaction %s is not available.",
        3304,
        LogLevel.DEBUG,
        Component.INTERACTION
    ),
    INTERACTION_REMOVED_FROM_SCREEN(
        "Interaction %s was removed from screen.",
        3305,
        LogLevel.VERBOSE,
        Component.INTERACTION
    ),
    INTERACTION_ALREADY_REMOVED_FROM_SCREEN(
        "Interaction %s was already removed from screen.",
        3306,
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
