package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both fields are optional: a missing key decodes to null, and a null field is left out when
 * encoding unless the format asks for defaults.
 */
@Serializable
@SerialName("r8.w")
data class InteractionMapResponseObject(

    val interactions: List<InteractionRegexObject>? = null,
    val statusCode: String? = null

)
