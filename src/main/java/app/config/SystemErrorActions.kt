/*
 * Builds a thunk that dispatches a release-load failure with the log record and throwable, then
 * switches the mode to DESIGN_TIME_OFF.
 */
package app.config

import app.logging2.LogRecord
import app.store.MapState
import app.thunk.ThunkAction

/**
 * Only the dispatcher argument is used; the other two thunk parameters are ignored.
 */
internal fun systemErrorAction(systemCode: LogRecord, throwable: Throwable): ThunkAction<MapState> =
    ThunkAction { _, dispatcher, _ ->
        dispatcher.dispatch(ReleasesLoadResult.ReleasesLoadFailure(systemCode, throwable))
        dispatcher.dispatch(SdkModeAction.SdkModeChange(SdkMode.DESIGN_TIME_OFF))
    }
