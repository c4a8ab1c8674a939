/*
 * Sealed hierarchy with two immutable data variants, each carrying an Interaction plus either
 * Properties or a PointId, so a `when` over it can be exhaustive.
 */
package app.capture

import app.capture2.PointId
import app.interaction.exchange.Interaction
import com.zalbetia.mxo.internal.runtime.Properties

sealed class CaptureState {
    data class CaptureAttributes(
            val interaction: Interaction,
            val properties: Properties,
    ) : CaptureState()

    data class CaptureActivityDependentUponAttribute(
            val interaction: Interaction,
            val captureId: PointId,
    ) : CaptureState()
}
