/*
 * Catalogues the log records for delayed-interaction work as enum constants. Each constant carries
 * a message template, a numeric code from 30000 to 30009, a log level and the DATABASE component.
 * The constructor takes plain parameters, and the override properties after the constants expose
 * them through LogRecord, with the constant's own name as the tag. Templates containing %s are
 * stored unformatted.
 */
package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

enum class DelayedInteractionError(
    message: String,
    number: Int,
    levels: LogLevel,
    components: Component

) : LogRecord {

    ERROR_CREATE_NULL_ENTITY(
        message = "Delayed Interaction: Attempted to create delayed interaction but entity was null.",
        number = 30000,
        levels = LogLevel.ERROR,
        components = Component.DATABASE
    ),

    ERROR_UPSERT_INVALID_ENTITY(
        message = "Delayed Interaction: Attempted to create/update delayed interaction with invalid entity: %s",
        number = 30001,
        levels = LogLevel.ERROR,
        components = Component.DATABASE
    ),

    /**
     * The message spans four lines joined with \n and has three %s slots, filled in order by
     * Sitekey, Touchpoint and Thinstance.
     */
    ERROR_INVALID_PLACEHOLDER_UPDATE(
        message = "Delayed Interaction: Attempted to update placeholders with invalid arguments.\n" +
                "Sitekey: %s\n" +
                "Touchpoint: %s\n" +
                "Thinstance: %s",
        number = 30002,
        levels = LogLevel.ERROR,
        components = Component.DATABASE
    ),

    ERROR_UPDATE_PLACEHOLDERS(
        message = "Delayed Interaction: Error attempting to update placeholders.",
        number = 30003,
        levels = LogLevel.ERROR,
        components = Component.DATABASE
    ),

    /**
     * Unlike the ERROR constants, this one and PROCESSING_DELAYED_INTERACTION log at DEBUG, while
     * OLDEST and SUCCESS_SENDING log at VERBOSE.
     */
    UPDATED_PLACEHOLDERS(
        message = "Delayed Interaction: Updated %s delayed interactions with placeholders.",
        number = 30004,
        levels = LogLevel.DEBUG,
        components = Component.DATABASE
    ),

    ERROR_SENDING_DELAYED(
        message = "Delayed Interactions: Error sending delayed interaction: %s",
        number = 30005,
        levels = LogLevel.ERROR,
        components = Component.DATABASE
    ),

    PROCESSING_DELAYED_INTERACTION(
        message = "Delayed Interaction: Processing Delayed Interaction: %s",
        number = 30006,
        levels = LogLevel.DEBUG,
        components = Component.DATABASE
    ),

    ERROR_REMOVING_SENT_DELAYED_INTERACTION(
        message = "Delayed Interaction: There was an error removing %s",
        number = 30007,
        levels = LogLevel.ERROR,
        components = Component.DATABASE
    ),

    OLDEST(
        message = "Delayed Interaction: Oldest Delayed Interaction Found: %s",
        number = 30008,
        levels = LogLevel.VERBOSE,
        components = Component.DATABASE
    ),

    SUCCESS_SENDING(
        message = "Delayed Interaction: Success Sending %s",
        number = 30009,
        levels = LogLevel.VERBOSE,
        components = Component.DATABASE
    );

    /**
     * The tag is the constant name, for example "OLDEST", not the message text.
     */
    override val tag = name
    override val message = message
    override val level = levels
    override val component = components
    override val number = number

    /**
     * This is a single-line form, unlike the sibling enums. OLDEST prints as
     * DelayedInteractionError{message='Delayed Interaction: Oldest Delayed Interaction Found: %s',
     * code=30008}, with the template still unformatted.
     */
    override fun toString(): String {
        return "${this::class.java.simpleName}{" +
                "message='" + message + '\'' +
                ", code=" + number +
                '}'
    }
}
