package app.capture.attribute

import app.capture2.CaptureControlType
import app.capture2.CaptureEventType
import app.capture2.CaptureValueSource
import app.runtime.PointPath
import app.state.effects.Id
import com.zalbetia.mxo.internal.designtime.objects.CapturePointViewObject
import elvelor.ElveLor

/**
 * A capture attribute (a capture point of the design-time server): the element's path, name and
 * type, what of it is captured (text, value or an attribute) and when, its interaction and the
 * customer attribute it fills. A new one carries [UNDECIDED] as its id until it is saved.
 */
data class AttributeValues(
    val id: Id? = UNDECIDED,
    val name: String? = null,
    val pointPath: PointPath? = null,
    val elementName: String? = null,
    val elementType: CaptureControlType? = null,
    val captureType: CaptureValueSource = CaptureValueSource.TEXT,
    val attribute: String? = null,
    val domainType: String? = null,
    val enabled: Boolean = false,
    val interactionId: Id? = null,
    val elveLorId: Id? = null,
    val phase: CaptureEventType = CaptureEventType.ONCLICK,
    val delay: Int = 0,
) {
    companion object {
        /** The id of a capture attribute that is not saved yet. */
        val UNDECIDED: Id = PointIdValue("")

        /** A null value gives no id. */
        fun attribute(value: String?): Id? = value?.let { PointIdValue(it) }
    }

    /** The id of a capture or tracking point, or of an interaction, as the design-time server gives it. */
    private data class PointIdValue(val value: String) : Id {
        override fun toString(): String = value
    }
}

/** The capture attribute that a capture point of the server stands for. */
internal fun CapturePointViewObject.toAttributeValues(): AttributeValues =
    AttributeValues(
        id = AttributeValues.attribute(id?.value),
        name = name?.value,
        pointPath = path?.let { PointPath(it.value) },
        elementName = elementName?.value,
        elementType = elementType?.let { CaptureControlType.valueOf(it.value) },
        captureType = captureType?.let { CaptureValueSource.valueOf(it.name) } ?: CaptureValueSource.TEXT,
        attribute = attribute?.value,
        domainType = domainType?.value,
        enabled = isEnabled.value,
        interactionId = AttributeValues.attribute(interactionId?.value),
        elveLorId = ElveLor.toId(dataAdapterAttributeId?.value),
        phase = capturePhase?.let { CaptureEventType.valueOf(it.name) } ?: CaptureEventType.ONCLICK,
        delay = captureDelay?.value ?: 0,
    )
