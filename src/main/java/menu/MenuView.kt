package menu

import app.menu.model.MenuItem
import app.mvp.MvpPresenter

interface MenuView : MvpPresenter {
    fun setMenuItems(menuItems: List<MenuItem>)
}
