/*
 * Defines a closed set of update messages for a capture attribute, where each variant except
 * NoUpdate carries one replacement value; because the class is sealed, a when over it can cover
 * every case without an else branch.
 */
package app.capture.update

import app.capture.attribute.AttributeValues
import app.capture2.CaptureControlType
import app.runtime.PointPath
import app.state.effects.Id
import app.util.InlineText
import elvelor.ElveLor

sealed class CaptureAttributeUpdate {
    object NoUpdate : CaptureAttributeUpdate()
    /**
     * Id defaults to null, so UpdateExistingId() with no argument is valid, and any two such
     * instances are equal.
     */
    data class UpdateExistingId(val id: Id? = null) : CaptureAttributeUpdate()
    data class UpdateCaptureAttributeEnabled(val enabled: Boolean) : CaptureAttributeUpdate()
    data class UpdateCaptureAttributeName(val name: InlineText?) : CaptureAttributeUpdate()
    data class UpdateCaptureAttributeInteractionId(val interactionId: Id? = null) :
        CaptureAttributeUpdate()
    data class UpdateCaptureAttributeElementType(val elementType: CaptureControlType) :
        CaptureAttributeUpdate()
    data class UpdateCaptureAttributePath(val pointPath: PointPath) : CaptureAttributeUpdate()
    data class UpdateCaptureAttribute(val captureAttribute: AttributeValues) : CaptureAttributeUpdate()
    data class UpdateCaptureAttributeElveLor(
        val elveLor: ElveLor,
    ) : CaptureAttributeUpdate()
    /**
     * Carries the same payload type as UpdateCaptureAttribute, so only the variant tells the two
     * apart.
     */
    data class SetOriginalCaptureAttribute(val captureAttribute: AttributeValues) :
        CaptureAttributeUpdate()
}
