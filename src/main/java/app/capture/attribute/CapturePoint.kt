package app.capture.attribute

import app.runtime.PointPath
import app.state.effects.Id
import app.util.InlineText

/** A capture point of an interaction configuration: the element's path digest and what it captures into. */
data class CapturePoint(
    val id: Id,
    @get:JvmName("getName") val name: InlineText,
    val digest: PointPath,
    val attribute: CaptureAttributeSourceType,
    val attributeName: InlineText?,
) {
    /** The customer attribute the point captures into, as the popover shows it. */
    val description: String get() = attributeName?.value.orEmpty()

    /** The path of the element this point captures from. */
    val elementPath: String get() = digest.value

    /** True when [path] is this point's element; a "*" segment stands for any list item. */
    fun matchesPath(path: String): Boolean = app.elementtree.ElementUtils.pathPattern(elementPath).matcher(path).matches()
}
