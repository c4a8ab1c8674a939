package capture.activity.http

import app.runtime.PointPath
import app.state.effects.Id
import app.util.InlineText
import capture.activity.CaptureTrigger

/** A tracking point of an interaction configuration: its trigger, the clicked element's digest and what it records. */
data class Interaction(
    val id: Id,
    @get:JvmName("getName") val name: InlineText,
    val selectorDigest: PointPath?,
    val trigger: CaptureTrigger,
    val propositionName: InlineText,
    val eventTypeName: InlineText,
    val attrValueName: InlineText,
) {
    /** The activity type it records and the proposition it records for, as the popover shows them. */
    val status: String get() = eventTypeName.value
    val detail: String get() = propositionName.value

    /** The path of the element this point tracks, or null for a screen-wide point. */
    val elementPath: String? get() = selectorDigest?.value

    /** A load point is active for its screen as soon as it shows. */
    val isActive: Boolean get() = trigger == CaptureTrigger.ON_LOAD

    /** True when [path] is this point's element; a "*" segment stands for any list item. */
    fun matchesElement(path: String): Boolean =
        elementPath?.let { app.elementtree.ElementUtils.pathPattern(it).matcher(path).matches() } ?: false
}
