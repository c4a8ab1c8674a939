/*
 * Converts an OptimizationDirectiveObject into an OptimizationPoint, decoding, parsing and
 * defaulting each field through small helpers. Every helper catches its own exceptions and returns
 * null or an empty set, so a bad field falls back to a default instead of failing the whole
 * conversion.
 */
package app.optimization

import app.optimization.action.OptimizationAction
import app.analytics.model.MimeType
import app.analytics.model.OptimizationDirectiveObject
import app.runtime.MediaType
import app.runtime.normalizeToNull
import app.encoding.Base64Codec
import json.JsonFormat

internal fun parseActions(
    point: OptimizationPoint?,
    jsonFormat: JsonFormat
): Set<OptimizationAction> {
    return try {
        val body = if(point != null) {
            parseBody(point.data.value, jsonFormat)
        } else null
        body?.actions ?: emptySet()
    } catch (e: Exception) {
        setOf()
    }
}

/**
 * Returns the first MediaType, in declaration order, whose value appears anywhere inside the mime
 * string, so order matters when one value contains another.
 */
internal fun parseMatchType(mimeType: MimeType?): MediaType? {
    return try {
        mimeType
            ?.value
            ?.let { val mt = it;MediaType.values().find { mt.contains(it.value) }}
    } catch (e: Throwable) {
        null
    }
}

/**
 * The text is read as UTF-8 bytes, Base64-decoded and wrapped in OptimizationData, and malformed
 * input yields null.
 */
internal fun decodeField(encoded: String?, decoder: Base64Codec): String? {
    return try {
        encoded
            ?.toByteArray(Charsets.UTF_8)
            ?.let(decoder::decode)
            ?.let { OptimizationData(it) }
            ?.value
    } catch (e: Throwable) {
        null
    }
}

internal fun parseBody(
    body: String?,
    jsonFormat: JsonFormat
): OptimizationDataStructured? {
    return try {
        body
            ?.let { OptimizationDataStructured.parseOrNull(jsonFormat, it) }
    } catch (e: Throwable) {
        null
    }
}

/**
 * valueOf needs the exact constant name, case included, so any other text throws and becomes null.
 */
internal fun parseMode(value: String?): PlacementMode? {
    return try {
        value
            ?.let { PlacementMode.valueOf(it) }
    } catch (e: Throwable) {
        null
    }
}

internal fun OptimizationDirectiveObject?.toResponse(decoder: Base64Codec): OptimizationPoint? {
    return this?.run {
        try {
            OptimizationPoint(
                path = normalizeToNull(path),
                responseId = toResponseId(responseId),
                data = decodeField(data, decoder)?.let(::OptimizationData) ?: OptimizationData(),
                mimeType = parseMatchType(dataMimeType) ?: MediaType.JSON,
                directive = parseMode(directives) ?: PlacementMode.REPLACE
            )
        } catch (e: Throwable) {
            null
        }
    }
}


internal fun toResponseId(value: String?): OptimizationResponseId? {
    return try {
        value?.let(::OptimizationResponseId)
    } catch (e: Throwable) {
        null
    }
}
