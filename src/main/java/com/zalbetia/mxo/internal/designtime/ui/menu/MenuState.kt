/*
 * Immutable state holding menu items; defaults to an empty list, never null.
 */
package com.zalbetia.mxo.internal.designtime.ui.menu

import app.menu.model.MenuItem

data class MenuState(
    val menuItemList: List<MenuItem> = emptyList()
)
