package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Serializable tracking point request. */
@Serializable
data class TrackingPointRequestObject(
    val name: NameObject,
    val path: StringPathObject? = null,
    val propositionId: StringIdObject? = null,
    val propositionName: NameObject? = null,
    val dataAdapterAttributeId: StringIdObject? = null,
    val dataAdapterAttributeName: NameObject? = null,
    val eventTypeId: StringIdObject? = null,
    val eventTypeName: NameObject? = null,
    val interactionId: StringIdObject? = null,
    val trackingPointType: TrackingPointTypeObject? = null,
    val goalCompletion: GoalCompletionObject? = GoalCompletionObject(),
    @SerialName("enabled") val isEnabled: EnabledObject = EnabledObject(),
    val activityPropositionType: ActivityPropositionTypeObject? = null
)
