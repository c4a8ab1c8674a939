/*
 * Serializable description of one capture point. By default it reads text on click with zero
 * delay. Identity depends only on id, so two points with equal non-null ids are equal whatever
 * their other fields hold.
 */
package app.capture2

import app.runtime.PointPath
import app.state.effects.Identifiable
import kotlinx.serialization.Serializable

@Serializable
public class CaptureAttributePoint(
    override val id: PointId? = null,
    val elementAttributeName: CaptureElementAttributeName? = null,
    val elementType: CaptureControlType? = null,
    val elementName: CaptureElementName? = null,
    val path: PointPath? = null,
    val delay: CaptureDelay = CaptureDelay(0),
    val type: CaptureValueSource = CaptureValueSource.TEXT,
    val phase: CaptureEventType = CaptureEventType.ONCLICK,
) : Identifiable {

    override fun equals(other: Any?): Boolean {
        // A null id makes a point unequal to every object, itself included.
        return id != null && other is CaptureAttributePoint && other.id == id
    }

    /**
     * All points with a null id hash to 0.
     */
    override fun hashCode(): Int = id?.hashCode() ?: 0

    override fun toString(): String {
        return "CaptureAttributePoint(" +
                "id=$id, " +
                "elementAttributeName=${elementAttributeName ?: "null"}, " +
                "elementType=$elementType, " +
                "elementName=${elementName ?: "null"}, " +
                "path=${path ?: "null"}, " +
                "delay=${delay}, " +
                "type=${type}, " +
                "phase=${phase})"
    }

}
