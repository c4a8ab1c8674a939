package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

/**
 * Request object for a capture point.
 */
@Serializable
data class CapturePointRequestObject(
    val name: NameObject,
    val path: StringPathObject? = null,
    val elementName: ElementNameObject? = null,
    val elementType: ElementTypeObject? = null,
    val typeName: TypeNameObject? = null,
    val captureType: CaptureTypeObject? = null,
    val attribute: AttributeObject? = null,
    val domainType: DomainTypeObject? = null,
    val defaultDataAttributeType: DataAdapterAttributeTypeObject? = null,
    val defaultDataAttributeTransformationType: TransformationTypeObject? = null,
    val enabled: EnabledObject = EnabledObject(),
    val propositionId: StringIdObject? = null,
    val interactionId: StringIdObject? = null,
    val dataAdapterAttributeId: StringIdObject? = null,
    val capturePhase: CapturePhaseObject? = null,
    val captureDelay: CaptureDelayObject = CaptureDelayObject(),
)
