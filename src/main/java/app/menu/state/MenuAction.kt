package app.menu.state

import app.menu.model.MenuItem

sealed class MenuAction {
    /** Replaces the whole item list. */
    data class SetMenuItems(val items: List<MenuItem>) : MenuAction()

    /** Replaces the item with the same id. */
    data class UpdateMenuItem(val menuItem: MenuItem) : MenuAction()
}
