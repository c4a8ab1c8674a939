/*
 * Immutable popover state: selected element and its path, chosen tab, and open and tab-change
 * flags.
 */
package com.zalbetia.mxo.internal.designtime.popover.state

import app.elementtree.ViewElement
import popover.epic.TabType

data class PopOverState(
    val selectedElementItem: ViewElement? = null,
    val selectedTab: TabType = TabType.ELEMENT_TAB,
    val processPopOverChangeTab: Boolean = false,
    val isOpen: Boolean = false,
    val selectedElementItemPath: String? = null
)
