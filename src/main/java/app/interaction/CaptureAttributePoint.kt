/*
 * Describes one attribute capture: the element, identified by type, name and attribute name, plus
 * how and when to capture it. The kind of capture comes from CaptureType and the moment from
 * CapturePhase.
 */
package app.interaction

/**
 * captureDelay defaults to 0 and is not range-checked here. Every other field is nullable and
 * defaults to null.
 */
data class CaptureAttributePoint( val id: String? = null,

                        val path: String? = null,

                        val elementType: ElementType? = null,

                        val elementName: String? = null,

                        val elementAttributeName: String? = null,

                        val captureDelay: Int = 0,

                        val captureType: CaptureType? = null,

                        val capturePhase: CapturePhase? = null

)  {

    override fun toString(): String =
        "MXOCaptureAttributePoint(id=$id, path=$path, elementType=$elementType, elementName=$elementName" +
                ", elementAttributeName=$elementAttributeName, captureDelay=$captureDelay, captureType=$captureType" +
                ", capturePhase=$capturePhase)"

}
