/*
 * Defines the set of update messages for a capture activity, one subclass per kind of change. Each
 * subclass except Nothing is a data class that wraps a single value, so two updates carrying equal
 * values compare equal. Each data subclass overrides toString with its own label in place of the
 * generated class-name prefix.
 */
package app.capture.activity

import app.runtime.PointPath
import app.state.effects.Id
import capture.activity.CaptureTrigger

/**
 * Sealed, so every subclass lives here and a when over an update can be exhaustive without an else
 * branch.
 */
sealed class CaptureActivityUpdate {
    object Nothing : CaptureActivityUpdate()
    /**
     * The id defaults to null, so ExistingId() and ExistingId(null) are equal instances.
     */
    data class ExistingId(val id: Id? = null) : CaptureActivityUpdate() {
        override fun toString() = "UpdateCaptureActivityExistingId(id=$id)"
    }

    data class Completion(val completion: Boolean) : CaptureActivityUpdate() {
        override fun toString() = "UpdateCaptureActivityCompletion(completion=$completion)"
    }

    data class Path(val path: PointPath) : CaptureActivityUpdate() {
        override fun toString() = "UpdateCaptureActivityPath(pointPath=$path)"
    }

    data class Enabled(val enabled: Boolean) : CaptureActivityUpdate() {
        override fun toString() = "UpdateCaptureActivityEnabled(enabled=$enabled)"
    }

    data class Name(val name: String?) : CaptureActivityUpdate() {
        override fun toString() = "UpdateCaptureActivityName(name=$name)"
    }

    /**
     * Internal, so only code in this module can construct or name this update.
     */
    internal data class Proposition(val proposition: proposition.Proposition) : CaptureActivityUpdate() {
        override fun toString() = "UpdateCaptureActivityProposition(proposition=$proposition)"
    }

    data class ElveLor(val elveLor: elvelor.ElveLor) :
        CaptureActivityUpdate() {
        override fun toString() = "UpdateCaptureActivityElveLor(elveLor=$elveLor)"
    }

    data class ActivityType(val activityType: app.activity.ActivityType) : CaptureActivityUpdate() {
        override fun toString() = "UpdateCaptureActivityActivityType(activityType=$activityType)"
    }

    data class ActivityPointType(val activityPointType: CaptureTrigger) : CaptureActivityUpdate() {
        override fun toString() = "UpdateCaptureActivityPointType(activityPointType=$activityPointType)"
    }

    data class InteractionId(val interactionId: Id?) : CaptureActivityUpdate() {
        override fun toString() = "UpdateCaptureActivityInteractionId(interactionId=$interactionId)"
    }

    internal data class CaptureActivity(val captureActivity: capture.activity.http.CaptureActivity) :
        CaptureActivityUpdate() {
        override fun toString() = "UpdateCaptureActivity(captureActivity=$captureActivity)"
    }

    /**
     * Carries the same payload type as CaptureActivity but is a separate subclass, so a when tells
     * the two apart by type; its label starts with "Set" rather than "Update".
     */
    internal data class OriginalCaptureActivity(val captureActivity: capture.activity.http.CaptureActivity) :
        CaptureActivityUpdate() {
        override fun toString() = "SetOriginalCaptureActivity(captureActivity=$captureActivity)"
    }
}
