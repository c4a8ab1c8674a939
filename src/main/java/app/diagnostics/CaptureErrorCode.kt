/*
 * Defines the capture log records. Each constant bundles a message template, a numeric code, a log
 * level and a component, and hands them out through the LogRecord properties. Whatever logs a
 * constant reads tag, message, level, component and number from it, while the constructor fields
 * stay private behind those getters. Codes run without gaps from 2700 to 2724, and every entry
 * logs at ERROR.
 */
package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogLevel.ERROR
import app.logging2.LogRecord

/**
 * The four constructor values are private, so the LogRecord overrides below are the only way other
 * code reads them.
 */
enum class CaptureErrorCode(
        private val logMessage: String,
        private val code: Int,
        private val levels: LogLevel,
        private val components: Component
) : LogRecord {

    ERROR_OPENING_PREFERENCES("There was an error opening preferences for capture.",
            2700, ERROR, Component.ADMIN_UI),

    ERROR_FETCHING_ALL_ENTRIES("There was an error fetching all preference entries.",
            2701, ERROR, Component.ADMIN_UI),

    ERROR_ON_DESTROY("There was an error destroying a presenter.",
            2702, ERROR, Component.ADMIN_UI),

    ERROR_OPENING_CREATE_PREFERENCE_CAPTURE("There was an error opening capture point create for a preference entry.",
            2703, ERROR, Component.ADMIN_UI),

    /**
     * This is the only constant here logged under Component.AUTOMATIC; all the others use
     * ADMIN_UI.
     */
    MISSING_DATA_SOURCE("Attempted to find preference entry data for capture but the data source was null.",
            2704, ERROR, Component.AUTOMATIC),

    /**
     * The attribute codes 2705 to 2714 pair one for one with the activity codes 2715 to 2724,
     * offset by 10. For example, 2709 and 2719 are the two null-configuration update errors, and
     * 2713 and 2723 are the two not-found errors.
     */
    ERROR_FETCHING_CAPTURE_ATTRIBUTE("An error occurred fetching capture attribute configuration.",
            2705, ERROR, Component.ADMIN_UI),

    /**
     * Each _HTTP_CODE variant carries a %s placeholder, so its text is complete only once a value
     * is substituted. The plain variant just before it has no placeholder.
     */
    ERROR_FETCHING_CAPTURE_ATTRIBUTE_HTTP_CODE("An error occurred fetching capture attribute configuration. HTTP Code: %s",
            2706, ERROR, Component.ADMIN_UI),

    ERROR_UPSERTING_CAPTURE_ATTRIBUTE("An error occurred upserting capture attribute configuration.",
            2707, ERROR, Component.ADMIN_UI),

    ERROR_UPSERTING_CAPTURE_ATTRIBUTE_HTTP_CODE("An error occurred upserting capture attribute configuration. HTTP Code %s",
            2708, ERROR, Component.ADMIN_UI),

    ILLEGAL_UPDATE_CAPTURE_ATTRIBUTE("Attempted to update capture attribute %s but null was provided for a configuration.",
            2709, ERROR, Component.ADMIN_UI),

    ERROR_DELETING_CAPTURE_ATTRIBUTE("An error occurred deleting capture attribute configuration.",
            2710, ERROR, Component.ADMIN_UI),

    ERROR_DELETING_CAPTURE_ATTRIBUTE_HTTP_CODE("An error occurred deleting capture attribute configuration. HTTP Code %s",
            2711, ERROR, Component.ADMIN_UI),

    ERROR_NULL_CAPTURE_ATTRIBUTE_CONFIGURATION_OBJECT("%s was null or missing when attempting to open a capture attribute configuration.",
            2712, ERROR, Component.ADMIN_UI),

    EXISTING_CAPTURE_NOT_FOUND("Capture Point with Id %s was not found.",
            2713, ERROR, Component.ADMIN_UI),

    ERROR_CAPTURE_CONFIGURATION("An error occurred when configuring a capture point.",
            2714, ERROR, Component.ADMIN_UI),

    ERROR_FETCHING_CAPTURE_ACTIVITY("An error occurred fetching capture activity configuration.",
            2715, ERROR, Component.ADMIN_UI),

    ERROR_FETCHING_CAPTURE_ACTIVITY_HTTP_CODE("An error occurred fetching capture activity configuration. HTTP Code: %s",
            2716, ERROR, Component.ADMIN_UI),

    ERROR_UPSERTING_CAPTURE_ACTIVITY("An error occurred upserting capture activity configuration.",
            2717, ERROR, Component.ADMIN_UI),

    ERROR_UPSERTING_CAPTURE_ACTIVITY_HTTP_CODE("An error occurred upserting capture activity configuration. HTTP Code %s",
            2718, ERROR, Component.ADMIN_UI),

    ILLEGAL_UPDATE_CAPTURE_ACTIVITY("Attempted to update capture activity %s but null was provided for a configuration.",
            2719, ERROR, Component.ADMIN_UI),

    ERROR_DELETING_CAPTURE_ACTIVITY("An error occurred deleting capture activity configuration.",
            2720, ERROR, Component.ADMIN_UI),

    ERROR_DELETING_CAPTURE_ACTIVITY_HTTP_CODE("An error occurred deleting capture activity configuration. HTTP Code %s",
            2721, ERROR, Component.ADMIN_UI),

    ERROR_NULL_CAPTURE_ACTIVITY_CONFIGURATION_OBJECT("%s was null or missing when attempting to open a capture activity configuration.",
            2722, ERROR, Component.ADMIN_UI),

    EXISTING_ACTIVITY_NOT_FOUND("Capture activity with Id %s was not found.",
            2723, ERROR, Component.ADMIN_UI),

    ERROR_ACTIVITY_CONFIGURATION("An error occurred when configuring a capture activity.",
            2724, ERROR, Component.ADMIN_UI),
    /**
     * The lone semicolon ends the constant list so that members can follow. New constants go above
     * it, and the trailing comma on the last entry lets them be appended.
     */
    ;

    /**
     * The tag is the constant's name, for example ERROR_ON_DESTROY. toString prints the same
     * string as i18nKey, so renaming a constant changes both.
     */
    override val tag: String get() = name

    override val message: String get() = logMessage

    override val level: LogLevel get() = levels

    override val component: Component get() = components

    override val number: Int get() = code

    /**
     * trimIndent drops the blank first and last lines and the shared eight-space indent.
     * ERROR_OPENING_PREFERENCES therefore prints as CaptureErrorCode: { followed by code: 2700,
     * and i18nKey: ERROR_OPENING_PREFERENCES on four-space-indented lines, then a closing brace.
     */
    override fun toString() = """
        ${CaptureErrorCode::class.java.simpleName}: {
            code: $code,
            i18nKey: $name
        }
    """.trimIndent()
}
