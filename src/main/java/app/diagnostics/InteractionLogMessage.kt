/*
 * Defines a fixed set of interaction log records, each pairing a text template with a numeric
 * code, a log level and a component, and exposing them through the LogRecord properties. Templates
 * hold %s slots for the values to be written in.
 */
package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord
import gc.StringUtils

/**
 * Interaction-related log messages.
 */
enum class InteractionLogMessage(
    private val logMessage: String,
    private val code: Int,
    private val levels: LogLevel,
    private val components: Component
) : LogRecord {
    INTERACTION_WORK_STATUS(
        "Interaction, %s, Work Request Status: %s",
        10000,
        LogLevel.VERBOSE,
        Component.INTERACTION,
    ),
    INTERACTION_WORK_RESULT(
        "Interaction, %s, Work Result: %s",
        10001,
        LogLevel.VERBOSE,
        Component.INTERACTION,
    ),
    INTERACTION_VALIDATOR_RESULT(
        "Interaction, %s, Valid Result: %s",
        10002,
        LogLevel.VERBOSE,
        Component.INTERACTION,
    ),
    /**
     * Codes are written by hand and skip 10003 and 10005, so a code cannot be derived from an
     * entry's ordinal.
     */
    SUCCESS_TID(
        "Interaction, %s, success. New TID: %s",
        10004,
        LogLevel.VERBOSE,
        Component.INTERACTION
    ),
    /**
     * Unlike the other entries, this template has one %s slot.
     */
    OPT_OUT_REJECTION(
        "Interaction, %s, was rejected due to customer being opted out of tracking",
        10006,
        LogLevel.WARN,
        Component.INTERACTION
    ),
    DELAYED(
        "Interaction: %s, will be delayed due to no internet or invalid configuration.",
        10007,
        LogLevel.WARN,
        Component.INTERACTION
    ),
    DELAYED_SAVE_RESULT(
        "Interaction: %s, was delayed. Stored result: %s",
        10008,
        LogLevel.WARN,
        Component.INTERACTION
    );

    /**
     * The tag is the constant's own name, so DELAYED yields the tag "DELAYED".
     */
    override val tag: String
        get() = name

    override val message: String
        get() = logMessage

    override val level: LogLevel
        get() = levels

    override val component: Component
        get() = components

    override val number: Int
        get() = code

    /**
     * The text names the code and reuses the constant name as i18nKey, so DELAYED gives code:
     * 10007 and i18nKey: DELAYED.
     */
    override fun toString(): String {
        return StringUtils.format(
            """
        ${InteractionLogMessage::class.java.simpleName}: {
            code: $code,
            i18nKey: $name
        }
    """
        )
    }
}
