/*
 * Holds one capture point as a serializable value object made of wrapper types, together with the
 * audit, publication and identity fields it overrides from ReleasableResponseViewObject.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding still succeeds when a key is absent. Optional fields
 * become null, while the enabled and published flags fall back to newly built default objects. The
 * enabled flag uses the serialized key enabled rather than isEnabled.
 */
@Serializable
data class CapturePointViewObject(
    val attribute: AttributeObject? = null,
    val captureDelay: CaptureDelayObject? = null,
    val capturePhase: CapturePhaseObject? = null,
    val capturePointType: CapturePointTypeObject? = null,
    val captureType: CaptureTypeObject? = null,
    val dataAdapterAttributeId: StringIdObject? = null,
    val dataAdapterAttributeName: NameObject? = null,
    val domainType: DomainTypeObject? = null,
    val elementName: ElementNameObject? = null,
    val elementType: ElementTypeObject? = null,
    val interactionId: StringIdObject? = null,
    val path: StringPathObject? = null,
    val propositionId: StringIdObject? = null,
    val typeName: TypeNameObject? = null,
    @SerialName("enabled") val isEnabled: EnabledObject = EnabledObject(),
    override val lastModifiedBy: UserViewObject? = null,
    override val lastModifiedDate: LastModifiedDateObject? = null,
    override val createdBy: UserViewObject? = null,
    override val createdDate: CreatedDateObject? = null,
    override val isPublished: PublishedObject = PublishedObject(),
    override val publishedState: PublishedStateObject? = null,
    override val id: StringIdObject? = null,
    override val name: NameObject? = null,
) : ReleasableResponseViewObject()
