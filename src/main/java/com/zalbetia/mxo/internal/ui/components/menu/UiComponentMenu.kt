/*
 * Keeps a list of menu entries and redraws them into an options menu that it holds only weakly.
 * Both bindMenu and setMenuItems trigger a full redraw, and nothing renders until a menu has been
 * bound.
 */
package com.zalbetia.mxo.internal.ui.components.menu

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import app.menu.model.MenuItem as MenuEntry
import app.util.Destroyable
import java.lang.ref.WeakReference

/**
 * UI component that renders menu items into the options menu.
 */
abstract class UiComponentMenu : Fragment(), Destroyable {
    private var menuItems: List<MenuEntry> = emptyList()
    /**
     * Held weakly so this component does not keep the menu alive; once the menu is collected,
     * refreshMenu does nothing.
     */
    private var menuRef: WeakReference<Menu>? = null
    private fun refreshMenu() {
        menuRef?.get()?.apply {
            // Clearing first keeps repeated refreshes from duplicating items.
            clear()
            for (next in menuItems) {
                val item = add(next.title)
                item.actionView = MenuItemViewFactory.create(requireContext(), next)
                item.isEnabled = next.enabled
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    fun bindMenu(menu: Menu) {
        menuRef = WeakReference(menu)
        refreshMenu()
    }

    fun setMenuItems(items: List<MenuEntry>) {
        menuItems = items
        refreshMenu()
    }
}
