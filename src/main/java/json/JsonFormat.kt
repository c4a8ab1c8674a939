package json

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

/**
 * The SDK's JSON format is the kotlinx [Json].
 */
typealias JsonFormat = Json

/**
 * Derives a format from [base] with the settings of [configure]; [base] stays unchanged.
 */
object JsonFormatConfigurer {
    fun configure(base: JsonFormat, configure: JsonBuilder.() -> Unit): JsonFormat = Json(base, configure)
}
