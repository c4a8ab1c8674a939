package com.zalbetia.mxo.internal.ui.components.menu

import android.content.Context
import android.view.View
import android.widget.Button
import app.menu.model.MenuItem
import tracing.TraceSection

/**
 * Makes the action-bar view of a menu item: a borderless button with the item's label that runs
 * the item's action when tapped, and only while the item is enabled.
 */
internal object MenuItemViewFactory {
    fun create(context: Context, item: MenuItem): View =
        Button(context, null, android.R.attr.borderlessButtonStyle).apply {
            setText(item.title)
            isEnabled = item.enabled
            setOnClickListener { view ->
                TraceSection.onClickEnter(view)
                try {
                    item.action?.invoke()
                } finally {
                    TraceSection.onClickExit()
                }
            }
        }
}
