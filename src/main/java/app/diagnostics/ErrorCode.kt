package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

/**
 * Activity lifecycle, fragment detection, identity and optimization codes (AUTOMATIC 10xx,
 * IDENTITY 11xx, INTERACTION 12xx). The fragment detection codes take the fragment library version.
 */
enum class ErrorCode(
    override val message: String,
    override val number: Int,
    override val level: LogLevel,
    override val component: Component
) : LogRecord {
    ACTIVITY_CREATE_ERROR(
        "There was an error handling an activity being created.",
        1000,
        LogLevel.ERROR,
        Component.AUTOMATIC
    ),
    ACTIVITY_START_ERROR(
        "There was an error handling an activity being started.",
        1001,
        LogLevel.ERROR,
        Component.AUTOMATIC
    ),
    ACTIVITY_RESUME_ERROR(
        "There was an error handling an activity being resumed.",
        1002,
        LogLevel.ERROR,
        Component.AUTOMATIC
    ),
    ACTIVITY_PAUSE_ERROR(
        "There was an error handling an activity being paused.",
        1003,
        LogLevel.ERROR,
        Component.AUTOMATIC
    ),
    ACTIVITY_STOP_ERROR(
        "There was an error handling an activity being stopped.",
        1004,
        LogLevel.ERROR,
        Component.AUTOMATIC
    ),
    ACTIVITY_DESTROY_ERROR(
        "There was an error handling an activity being destroyed.",
        1005,
        LogLevel.ERROR,
        Component.AUTOMATIC
    ),
    UPDATE_ACTIVITY_LIFECYCLE_ERROR(
        "There was an error updating the activity lifecycle state.",
        1006,
        LogLevel.ERROR,
        Component.AUTOMATIC
    ),
    FRAGMENT_DETECTION_CLASS_NOT_FOUND(
        "Fragment detection: a fragment class was not found for fragment library %s.",
        1007,
        LogLevel.DEBUG,
        Component.AUTOMATIC
    ),
    FRAGMENT_DETECTION_METHOD_NOT_FOUND(
        "Fragment detection: a fragment method was not found for fragment library %s.",
        1008,
        LogLevel.DEBUG,
        Component.AUTOMATIC
    ),
    FRAGMENT_DETECTION_FIELD_NOT_FOUND(
        "Fragment detection: a fragment field was not found for fragment library %s.",
        1009,
        LogLevel.DEBUG,
        Component.AUTOMATIC
    ),
    FRAGMENT_DETECTION_ERROR(
        "There was an error detecting fragments for fragment library %s.",
        1010,
        LogLevel.ERROR,
        Component.AUTOMATIC
    ),
    FRAGMENT_FIND_ERROR(
        "There was an error finding fragments for fragment library %s.",
        1011,
        LogLevel.ERROR,
        Component.AUTOMATIC
    ),
    ERROR_LOADING_TID(
        "There was an error loading the TID.",
        1100,
        LogLevel.ERROR,
        Component.IDENTITY
    ),
    FAILED_TO_SAVE_TID(
        "There was an error saving the TID.",
        1101,
        LogLevel.ERROR,
        Component.IDENTITY
    ),
    ERROR_CLEARING_USER_PROFILE(
        "There was an error clearing the user profile.",
        1102,
        LogLevel.ERROR,
        Component.IDENTITY
    ),
    ERROR_CONVERTING_OPTIMIZATION_STRING_TO_KNOWN_TYPE(
        "There was an error converting an optimization string to a known type.",
        1200,
        LogLevel.ERROR,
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
