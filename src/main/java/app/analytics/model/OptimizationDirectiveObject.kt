package app.analytics.model

import kotlinx.serialization.Serializable

/**
 * An optimization of an interaction response: the point's path, the response id, the Base64 data, its mime type
 * and the placement directive.
 */
@Serializable
class OptimizationDirectiveObject(
    val path: String? = null,
    val responseId: String? = null,
    val data: String? = null,
    val dataMimeType: MimeType? = null,
    val directives: String? = null,
)
