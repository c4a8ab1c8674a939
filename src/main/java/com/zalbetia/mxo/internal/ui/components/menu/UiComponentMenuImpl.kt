package com.zalbetia.mxo.internal.ui.components.menu

internal class UiComponentMenuImpl : UiComponentMenu() {

    /** Takes the items out of the action bar. */
    override fun destroy() {
        setMenuItems(emptyList())
    }
}
