/*
 * Actions reduced by the workspace reducer: replace the workspace, start a fetch, or record a
 * fetch's success or its failure.
 */
package app.designtime.workspace

import app.logging2.LogRecord

sealed class WorkspaceAction {
    data class UpdateWorkspace(val workspace: Workspace) : WorkspaceAction()
    object ResetWorkspace : WorkspaceAction()
    data class FetchWorkspaceSuccess(val workspace: Workspace) : WorkspaceAction()
    data class FetchWorkspaceFailure(val systemCode: LogRecord, val throwable: Throwable?) :
        WorkspaceAction()
}
