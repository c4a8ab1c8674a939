/*
 * Extends MvpPresenter with four callbacks, each taking one argument: fetch failure, login start,
 * workspace selection and loaded workspaces.
 */
package app.designtime.view

import app.activity.ActivityType
import capture.activity.http.CaptureActivity
import elvelor.ElveLor
import app.mvp.MvpPresenter
import proposition.Proposition

internal interface ScreenListener : MvpPresenter {

    fun onFetchFailed(type: ActivityType)

    fun onLoginStarted(workspace: ElveLor)

    fun onWorkspaceSelected(proposition: Proposition)

    fun onWorkspacesLoaded(state: CaptureActivity)
}
