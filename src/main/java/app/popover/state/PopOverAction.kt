/*
 * Actions the pop over reducer handles: selecting a tab or an element, opening the overlay,
 * setting the change-tab flag, and two actions that leave the state unchanged.
 */
package app.popover.state

import app.elementtree.ViewElement
import popover.epic.TabType

sealed class PopOverAction {
    object IdleAction : PopOverAction()

    object NoopAction : PopOverAction()

    data class UpdateSelectedTab(
        val selectedTab: TabType,
    ) : PopOverAction()

    data class UpdateSelectedElement(
        val selectedElementItem: ViewElement?,
    ) : PopOverAction()

    object SelectElementTab : PopOverAction()

    object ToggleOverlay : PopOverAction()

    data class UpdateProcessPopOverChangeTab(
        var processPopOverChangeTab: Boolean,
    ) : PopOverAction()
}
