/*
 * Builds a thunk that dispatches a workspace fetch failure carrying this log record and cause,
 * then switches SDK mode to DESIGN_TIME_OFF.
 */
package app.designtime.workspace

import app.config.SdkMode
import app.config.SdkModeAction
import app.logging2.LogRecord
import app.store.MapState
import app.thunk.ThunkAction

internal fun LogRecord.createFailureEffect(
    e: Throwable?
): ThunkAction<MapState> {
    return ThunkAction { _, dispatcher, _ ->
        dispatcher(WorkspaceAction.FetchWorkspaceFailure(this, e))
        dispatcher(SdkModeAction.SdkModeChange(SdkMode.DESIGN_TIME_OFF))
    }
}
