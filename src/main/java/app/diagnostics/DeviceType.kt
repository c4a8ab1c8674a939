package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

/**
 * Element highlighter codes (ADMIN_UI 295x).
 */
enum class DeviceType(
    override val message: String,
    override val number: Int,
    override val level: LogLevel,
    override val component: Component
) : LogRecord {
    ERROR_CREATING_HIGHLIGHTER(
        "There was an error creating the element highlighter.",
        2950,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    ERROR_DESTROYING_HIGHLIGHTER(
        "There was an error destroying the element highlighter.",
        2951,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    ERROR_UPDATING_ELEMENT_HIGHLIGHT_ON_POINT_DELETE(
        "There was an error updating the element highlight after a point was deleted.",
        2952,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    ERROR_UPDATING_ELEMENT_HIGHLIGHT_ON_GROUP_POINT_DELETE(
        "There was an error updating the element highlight after a group point was deleted.",
        2953,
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
