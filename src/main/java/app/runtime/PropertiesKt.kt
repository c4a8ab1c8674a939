/*
 * Builds Properties from string maps or optional query parameters. Null parameters, or any throw
 * during conversion, yield empty Properties.
 */
package app.runtime

import com.zalbetia.mxo.internal.runtime.Properties
import http.QueryParameters

fun Map<String, String>.toProperties(): Properties = Properties(this)

fun QueryParameters?.toPropertiesSafe(): Properties = try {
    this?.let { qp ->
        Properties(
            qp
                .entries
                .associate { it.key.value to it.value.value }
        )
    } ?: Properties()
} catch (e: Throwable) {
    Properties()
}
