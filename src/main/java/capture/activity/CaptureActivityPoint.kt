package capture.activity

import app.runtime.PointPath
import app.state.effects.Identifiable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name identifies this type in encoded data. A point with a null id is not equal even
 * to itself.
 */
@Serializable
@SerialName("c8.a")
data class CaptureActivityPoint(
    override val id: CaptureActivityId? = null,
    val path: PointPath? = null
) : Identifiable {

    /**
     * ID equality; a point without an id is never equal to another.
     */
    override fun equals(other: Any?): Boolean =
        id != null && other is CaptureActivityPoint && other.id == id

    override fun hashCode(): Int = id.hashCode()
}
