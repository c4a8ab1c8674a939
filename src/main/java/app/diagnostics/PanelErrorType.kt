package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

/**
 * Preview panel codes (ADMIN_UI 26xx, after AdminViewError).
 */
enum class PanelErrorType(
    override val message: String,
    override val number: Int,
    override val level: LogLevel,
    override val component: Component
) : LogRecord {
    NULL_CONTEXT(
        "The preview panel has no context.",
        2601,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    PANEL_INIT_ERROR(
        "There was an error initialising the preview panel.",
        2602,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    DESTROY_ERROR(
        "There was an error destroying the preview panel.",
        2603,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    HIDE_ERROR(
        "There was an error hiding the preview panel.",
        2604,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    SHOW_LOADING_ERROR(
        "There was an error showing the preview panel loading state.",
        2605,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    SET_VISIBLE_INFO_ERROR(
        "There was an error setting the preview panel visible info.",
        2606,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    SET_LAUNCHPAD_ERROR(
        "There was an error setting the preview panel launchpad.",
        2607,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    SET_LIVE_ERROR(
        "There was an error setting the preview panel live state.",
        2608,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    SET_MODE_ERROR(
        "There was an error setting the preview panel mode.",
        2609,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    SET_MONITOR_URL_ERROR(
        "There was an error setting the preview panel monitor URL.",
        2610,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    SET_TID_ERROR(
        "There was an error setting the preview panel TID.",
        2611,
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
