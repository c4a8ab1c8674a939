package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Both fields are optional and are only written when they are set.
@Serializable
@SerialName("r8.u0")
public data class TrackDirectiveObject private constructor(
    public val id: StringIdObject2? = null,
    public val path: StringPathObject2? = null
)
