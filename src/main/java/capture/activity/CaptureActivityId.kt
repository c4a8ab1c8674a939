/*
 * Serializable wrapper around a nullable string id; instances come only from create, which returns
 * null for a null point id.
 */
package capture.activity

import app.state.effects.Id
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("c8.b")
data class CaptureActivityId private constructor(val value: String? = null) : Id {
    /**
     * An id whose value is null equals nothing, not even itself.
     */
    override fun equals(other: Any?): Boolean =
        value != null && other is CaptureActivityId && other.value == value

    override fun toString(): String =
        "$value"

    companion object {
        fun create(pointId: String?): CaptureActivityId? =
            pointId?.let(::CaptureActivityId)
    }
}
