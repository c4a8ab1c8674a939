package app.config

import app.elementtree.ElementUtils
import app.optimization.OptimizationData
import app.optimization.OptimizationResponseId
import app.runtime.PointPath
import app.runtime.TransactionId
import java.util.regex.Pattern

/**
 * What the backend answered for one interaction on screen: the trackers (capture activity points),
 * the properties to capture from the screen's views and the optimizations, kept by the legacy
 * tracking under the interaction's path.
 */
class ElementConfig(
    val code: Int,
    val tid: TransactionId,
    val trackerRules: Array<TrackerRule>,
    val propertyRules: Array<PropertyRule>,
    val optimizationRules: Array<OptimizationRule>,
    val trace: String,
    val path: String,
)

/** A property captured from the view at [path]'s element path, sent under [key]. */
class PropertyRule(val key: String, private val pointPath: PointPath?) {
    val path: String get() = pointPath?.value.orEmpty()
}

/**
 * A capture activity point: the element at [path] whose use is reported under [name]. A path with
 * a "*" segment (any list item) also matches the elements below it.
 */
class TrackerRule(val name: String, private val pointPath: PointPath?) {
    val path: String get() = pointPath?.value.orEmpty()
    val pattern: Pattern get() = ElementUtils.pathPattern(path)
    val isPartialMatch: Boolean get() = path.contains("*")
}

/** An optimization to show for the element at [path]. */
class OptimizationRule {
    var data: OptimizationData = OptimizationData()
    var mimeType: String = ""
    var directive: String = ""
    var path: PointPath? = null
    var responseId: OptimizationResponseId? = null
}
