/*
 * Wraps an arbitrary tag, with optional text, as a LogRecord that is fixed at VERBOSE level and
 * the ADMIN_UI component.
 */
package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

/**
 * Data class equality uses the tag and the raw uiMessage, so a record with null text is unequal to
 * one whose text equals its tag, even though both report the same message.
 */
data class SystemCodeUiMessage(override val tag: String, private val uiMessage: String? = null): LogRecord {

    // Falls back to the tag when no message was given
    override val message: String
        get() = this.uiMessage ?: this.tag

    override val level: LogLevel
        get() = LogLevel.VERBOSE

    override val component: Component
        get() = Component.ADMIN_UI

    /**
     * Integer.MIN_VALUE is the smallest Int, so it cannot equal any positive code the neighbouring
     * enums assign.
     */
    override val number: Int
        get() = Integer.MIN_VALUE

    override fun toString(): String {
        return "SystemCodeUiMessageOnly(i18nKey=$tag, message=$uiMessage)"
    }

}
