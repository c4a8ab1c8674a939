/*
 * Maps a design-time optimization point view object to a runtime OptimizationPoint, wrapping each
 * present value. A null receiver gives null, and each null field stays null.
 */
package app.optimization.mapping

import app.optimization.OptimizationPoint
import app.optimization.OptimizationResponseId
import app.runtime.PointPath
import app.util.InlineText
import com.zalbetia.mxo.internal.designtime.objects.OptimizationPointViewObject

fun OptimizationPointViewObject?.toOptimizationPoint(): OptimizationPoint? = this?.run {
    OptimizationPoint(
        path = path?.let { PointPath(it.value) },
        responseId = id?.let { OptimizationResponseId(it.value) },
        _name = name?.let { InlineText(it.value) },
        _viewpointName = viewPoint?.name?.let { InlineText(it.value) }
    )
}
