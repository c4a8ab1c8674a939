package capture.activity.http

import app.activity.ActivityType
import app.interaction2.InteractionConfiguration
import app.runtime.PointPath
import app.state.effects.Id
import app.util.InlineText
import capture.activity.CaptureTrigger
import com.zalbetia.mxo.internal.designtime.objects.TrackingPointTypeObject
import com.zalbetia.mxo.internal.designtime.objects.TrackingPointViewObject
import elvelor.ElveLor
import proposition.Proposition

/**
 * A capture activity (a tracking point of the design-time server): the element's path and trigger,
 * its interaction, the proposition or customer attribute and the activity type it records, and
 * whether it is enabled and completes a goal. A new one carries [EMPTY] as its id until it is saved.
 */
internal data class CaptureActivity(
    val id: Id? = EMPTY,
    val name: String? = null,
    val path: PointPath? = null,
    val activityPointType: CaptureTrigger? = null,
    val interactionId: Id? = null,
    val proposition: Proposition? = null,
    val elveLor: ElveLor? = null,
    val activityType: ActivityType? = null,
    val enabled: Boolean = false,
    val completion: Boolean = false,
) {
    companion object {
        /** The id of a capture activity that is not saved yet. */
        val EMPTY: Id = CaptureActivityId("")

        /** A null value gives a null id. */
        fun idOf(value: String?): Id? = value?.let { CaptureActivityId(it) }
    }

    private data class CaptureActivityId(val value: String) : Id {
        override fun toString() = value
    }
}

/** The capture activity that a tracking point of the server stands for. */
internal fun TrackingPointViewObject.toCaptureActivity(): CaptureActivity =
    CaptureActivity(
        id = CaptureActivity.idOf(id?.value),
        name = name?.value,
        path = path?.let { PointPath(it.value) },
        activityPointType = if (trackingPointType == TrackingPointTypeObject.ON_CLICK) CaptureTrigger.ON_CLICK else CaptureTrigger.ON_LOAD,
        interactionId = InteractionConfiguration.createId(interactionId?.value),
        proposition = propositionId?.let {
            Proposition(name = propositionName?.let { name -> InlineText(name.value) }, id = Proposition.propositionId(it.value))
        },
        elveLor = dataAdapterAttributeId?.let { ElveLor(id = ElveLor.toId(it.value), name = dataAdapterAttributeName?.value) },
        activityType = eventTypeId?.let {
            ActivityType(name = eventTypeName?.let { name -> InlineText(name.value) }, id = ActivityType.toId(it.value))
        },
        enabled = isEnabled.value,
        completion = isGoalCompletion.value,
    )
