/*
 * Defines the messages of the touchpoint flow: three singleton signals, a success holding an
 * optional id, and two failures that each carry a LogRecord code and an optional throwable.
 */
package app.designtime.touchpoints

import app.logging2.LogRecord
import app.state.effects.Id

/**
 * Actions and results of the design-time touchpoint flow.
 */
internal sealed class TouchpointResult {
    object Initialize : TouchpointResult()
    object Reset : TouchpointResult()
    object CreateRequest : TouchpointResult()

    data class GetTouchpointSuccess(val id: Id?) : TouchpointResult()
    data class GetTouchpointFailure(val systemCode: LogRecord, val throwable: Throwable? = null) : TouchpointResult()
    data class CreateTouchpointFailure(val systemCode: LogRecord, val throwable: Throwable? = null) : TouchpointResult()
}
