/*
 * Combines an optional workspace, a fetching flag defaulting to false, and an optional error
 * Throwable and LogRecord.
 */
package com.zalbetia.mxo.internal.designtime.workspace

import app.logging2.LogRecord
import app.designtime.workspace.Workspace

data class WorkspaceState(
    val workspace: Workspace? = null,
    val isFetchingWorkspace: Boolean = false,
    val fetchWorkspaceError: Throwable? = null,
    val fetchWorkspaceSystemCode: LogRecord? = null
)
