package menu

import app.mvp.ChipLifecycle

interface MenuPresenter : ChipLifecycle<MenuView>
