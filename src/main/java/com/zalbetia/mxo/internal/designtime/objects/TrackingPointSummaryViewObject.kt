package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload missing any key still decodes. Absent keys become
 * null, except isPublished, which falls back to a new PublishedObject. The JSON key "type" maps to
 * typeName through its SerialName, so renaming that property leaves the wire format unchanged.
 */
@Serializable
data class TrackingPointSummaryViewObject(
    override val lastModifiedBy: UserViewObject? = null,
    override val lastModifiedDate: LastModifiedDateObject? = null,
    override val createdBy: UserViewObject? = null,
    override val createdDate: CreatedDateObject? = null,

    /**
     * Indicates if the [TrackingPointViewObject] has been published.
     */
    override val isPublished: PublishedObject = PublishedObject(),

    /**
     * A value to indicate if the [TrackingPointViewObject] has been published.
     */
    override val publishedState: PublishedStateObject? = null,
    override val id: StringIdObject? = null,
    override val name: NameObject? = null,

    /**
     * The path where this [TrackingPointViewObject] is applied.
     */
    val path: StringPathObject? = null,

    @SerialName("type")
    val typeName: TrackingPointTypeObject? = null,

    /**
     * The [PropositionViewObject] to which this [TrackingPointViewObject] is associated.
     */
    val propositionName: TypeNameObject? = null,

    /**
     * The name of the [DataAdapterAttributeViewObject] used to capture an event.
     */
    val dataAdapterAttributeName: TypeNameObject? = null,

    /**
     * The name of the [EventTypeViewObject] to which this [TrackingPointViewObject]
     * is associated.
     */
    val eventTypeName: TypeNameObject? = null,
) : ReleasableResponseViewObject()
