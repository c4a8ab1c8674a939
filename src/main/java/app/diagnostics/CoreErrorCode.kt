package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogLevel.DEBUG
import app.logging2.LogLevel.ERROR
import app.logging2.LogRecord

/**
 * Codes here are negative, from -1 to -4, and are logged under Component.ANY. The other code enums
 * use positive values.
 */
enum class CoreErrorCode(private val message: String,
                         private val code: Int,
                         private val levels: LogLevel,
                         private val components: Component) : LogRecord {

    METHOD_NOT_SUPPORTED("Class: %s, Method: % Not supported.", -1, DEBUG, Component.ANY),
    ERROR_GENERIC("An Error occurred.", -2, ERROR, Component.ANY),
    ERROR_DATA_SOURCE("A Datasource Error occurred.", -3, ERROR, Component.ANY),
    /**
     * %s takes the name of the requested service.
     */
    ERROR_SERVICE_NOT_FOUND("Requested service, %s, but the service could not be found", -4, ERROR, Component.ANY);

    override fun getTag() = name

    override fun getMessage() = message

    override fun getLevel() = levels

    override fun getComponent() = components

    override fun getNumber() = code

    override fun toString() = """
        ${CoreErrorCode::class.java.simpleName}: {
            code: $code,
            i18nKey: $name
        }
    """.trimIndent()
}
