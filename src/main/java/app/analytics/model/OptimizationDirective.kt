package app.analytics.model

import kotlinx.serialization.Serializable

/**
 * A capture directive of an interaction response: which element's value to capture, where to read it and when.
 */
@Serializable
class OptimizationDirective(
    val id: String? = null,
    val attribute: String? = null,
    val elementType: String? = null,
    val elementName: String? = null,
    val path: String? = null,
    val captureDelay: CaptureDelay? = null,
    val captureType: ParameterLocation? = null,
    val capturePhase: CaptureTrigger? = null,
)
