package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

/**
 * Poker chip overlay codes (ADMIN_UI 29xx).
 */
enum class ChipErrorType(
    override val message: String,
    override val number: Int,
    override val level: LogLevel,
    override val component: Component
) : LogRecord {
    INIT_ERROR(
        "There was an error initialising the poker chip.",
        2900,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    CREATE_ERROR(
        "There was an error creating the poker chip.",
        2901,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    DESTROY_ERROR(
        "There was an error destroying the poker chip.",
        2902,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    ATTACH_TO_WINDOW_ERROR(
        "There was an error attaching the poker chip to the window.",
        2903,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    DETACH_FROM_WINDOW_ERROR_REMOVE(
        "There was an error removing the poker chip from the window.",
        2904,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    DETACH_FROM_WINDOW_ERROR_REMOVE_IMMEDIATELY(
        "There was an error immediately removing the poker chip from the window.",
        2905,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    SET_ACTIVITY_ERROR(
        "There was an error setting the poker chip activity.",
        2906,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    LOADING_ERROR(
        "There was an error showing the poker chip loading state.",
        2907,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    TRANSITION_ERROR(
        "There was an error changing the poker chip state.",
        2908,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    VISIBLE_ERROR(
        "There was an error changing the poker chip visibility.",
        2909,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    TAP_ERROR(
        "There was an error handling a tap on the poker chip.",
        2910,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    LONG_TAP_ERROR(
        "There was an error handling a long tap on the poker chip.",
        2911,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    REQUEST_PERMISSION_ERROR(
        "There was an error requesting the draw over permission.",
        2912,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    SHOW_PERMISSION_ERROR(
        "There was an error showing the draw over permission.",
        2913,
        LogLevel.ERROR,
        Component.ADMIN_UI
    );

    override val tag: String get() = name

    override fun toString(): String = """
        ${this::class.java.simpleName}: {
            code: $number,
            i18nKey: $name
        }
    """.trimIndent()
}
