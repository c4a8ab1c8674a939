/*
 * Catalogs records about injecting clients and listeners into WebViews and about tracking their
 * URL history and interactions, all under the INTERACTION component with codes from 3500 up.
 * Constructor values feed LogRecord directly for message and level, while tag, component and
 * number are getters over the constant name and private fields. ERROR marks failures and WARN
 * marks missing data or a replaced listener. INFO marks set or removed interactions and reloads,
 * and VERBOSE marks the begin and finish lines of a history update.
 */
package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

enum class WebViewInteractionLog(
    override val message: String,
    private val code: Int,
    override val level: LogLevel,
    private val components: Component,
) : LogRecord {

    ERROR_INJECTING_CHROME_CLIENT(
        "There was an error attempting to inject a chrome client into a WebView.",
        3500,
        LogLevel.ERROR,
        Component.INTERACTION
    ),
    ERROR_INJECTING_VIEW_CLIENT(
        "There was an error attempting to inject a view client into a WebView.",
        3501,
        LogLevel.ERROR,
        Component.INTERACTION
    ),
    ERROR_INJECTING_WEBVIEW_PARENT_CHANGE_LISTENER(
        "There was an error attempting to decorate a WebView's parent OnHierarchyChangeListener.",
        3502,
        LogLevel.ERROR,
        Component.INTERACTION
    ),
    /**
     * trimIndent drops the blank lines around this raw string along with its indent, leaving a
     * single-line message that starts at "Attempted".
     */
    ERROR_PARENT_CHANGE_LISTENER_ALREADY_SET(
            """
           Attempted to set a WebView's parent OnHierarchyChangeListener but it was already set. Dropping existing and replacing.
            """.trimIndent(),
        3503,
        LogLevel.WARN,
        Component.INTERACTION
    ),
    ERROR_INJECTING_INTO_WEBVIEW(
            "There was an error attempting to inject into a webview for tracking.",
            3504,
            LogLevel.ERROR,
            Component.INTERACTION
    ),
    ERROR_REMOVING_INJECTION_FROM_WEBVIEW(
            "There was an error attempting to remove injection from a webview for tracking.",
            3505,
            LogLevel.ERROR,
            Component.INTERACTION
    ),
    SET_WEBVIEW_INTERACTION_ON_INJECTION(
            "Successfully set interaction, %s, on WebView on initial injection.",
            3506,
            LogLevel.INFO,
            Component.INTERACTION
    ),
    WEB_VIEW_INTERACTION_REMOVED(
            "WebView Interaction, %s, has been removed.",
            3507,
            LogLevel.INFO,
            Component.INTERACTION
    ),
    ERROR_WEB_VIEW_CLIENT_INIT(
            "There was an error during initialization of a WebView Client.",
            3508,
            LogLevel.ERROR,
            Component.INTERACTION
    ),
    ERROR_WEB_VIEW_CLIENT_NO_URL(
            "An attempt was made to inject an interaction path for a WebView but the WebView did not have a URL.",
            3509,
            LogLevel.ERROR,
            Component.INTERACTION
    ),
    /**
     * Its wording mirrors FINISHED_WEBVIEW_HISTORY_UPDATE (3513): both are VERBOSE and each has
     * one %s slot for the url.
     */
    BEGIN_WEBVIEW_HISTORY_UPDATE(
            "Begin processing WebView url history update for url: %s",
            3510,
            LogLevel.VERBOSE,
            Component.INTERACTION
    ),
    /**
     * After trimIndent, the two %s slots sit on separate lines, the url first and the WebView hash
     * second.
     */
    WEBVIEW_HISTORY_UPDATE_MISSING_DATA(
            """
            An attempt was made to process a WebView url history update but not all data was available.
            Url: %s
            WebView Hash: %s
            """.trimIndent(),
            3511,
            LogLevel.WARN,
            Component.INTERACTION
    ),
    ERROR_PROCESSING_WEBVIEW_HISTORY(
            """
            There was an error attempting to process a WebView Url history update.
            """.trimIndent(),
            3512,
            LogLevel.ERROR,
            Component.INTERACTION
    ),
    FINISHED_WEBVIEW_HISTORY_UPDATE(
            "Finished processing WebView url history update for url: %s",
            3513,
            LogLevel.VERBOSE,
            Component.INTERACTION
    ),
    SET_WEBVIEW_INTERACTION(
            "Successfully set interaction, %s, on WebView.",
            3514,
            LogLevel.INFO,
            Component.INTERACTION
    ),
    ERROR_REMOVING_PARENT_CHILD(
            """
            There was an error when a WebView parent child was removed.
            """.trimIndent(),
            3515,
            LogLevel.ERROR,
            Component.INTERACTION
    ),
    /**
     * The number jumps from 3515 to 3517 here, so no constant in this enum has code 3516.
     */
    ERROR_GETTING_PROPERTIES_FOR_WEBVIEW_INTERACTION(
            """
                An attempt was made to retrieve properties for a WebView interaction but failed. The interaction will be sent but without properties.
            """.trimIndent(),
            3517,
            LogLevel.ERROR,
            Component.INTERACTION
    ),
    /**
     * Three %s slots in order: old url, new url, then the reload flag, all on the second line
     * after trimIndent.
     */
    URL_RELOADED(
            """
                It appears a URL for a WebView was reloaded. No new interaction will be set. 
                Old Url: %s, New Url: %s, isReload: %s
            """.trimIndent(),
            3518,
            LogLevel.INFO,
            Component.INTERACTION
    ),
    STACKOVERFLOW("A stackoverflow occurred on a 'WebView' page. Is setWebViewClient overridden?", 3519, LogLevel.ERROR, Component.INTERACTION),
    /**
     * Kotlin allows the trailing comma before this semicolon, so a constant can be appended
     * without editing the previous line.
     */
    ;

    override val tag: String
        get() = this.name

    override val component: Component
        get() = this.components

    override val number: Int
        get() = this.code

    /**
     * Prints only the class name, code and constant name. For STACKOVERFLOW, the result is
     * "WebViewInteractionLog: {", then indented "code: 3519," and "i18nKey: STACKOVERFLOW" lines,
     * then "}".
     */
    override fun toString(): String {
        return """
        ${WebViewInteractionLog::class.java.simpleName}: {
            code: $code,
            i18nKey: ${name}
        }
    """.trimIndent()
    }
}
