package capture.activity.http

import app.runtime.PointPath
import app.state.effects.Id
import app.util.InlineText
import capture.activity.CaptureTrigger

/** A tracking point of an interaction configuration: its trigger, the clicked element's digest and what it records. */
data class Interaction(
    val id: Id,
    val name: InlineText,
    val selectorDigest: PointPath?,
    val trigger: CaptureTrigger,
    val propositionName: InlineText,
    val eventTypeName: InlineText,
    val attrValueName: InlineText,
)
