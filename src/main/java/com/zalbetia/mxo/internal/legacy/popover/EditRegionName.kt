package com.zalbetia.mxo.internal.legacy.popover

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.EditText
import app.capture3.SelectedInfo
import app.config.Touchpoint
import app.designtime.touchpoints.messageSelector
import app.designtime.workspace.idSelector
import app.interaction2.InteractionConfiguration
import app.interactions.config.InteractionConfigurationAction
import app.interactions.config.configurationsSelector
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.store
import eu.fennonex.hvbapptan.R

/** The argument under which both edit region name dialogs keep the selected interaction. */
private const val SELECTED_INFO = "selectedInfo"

internal fun selectedInfoArguments(info: SelectedInfo): Bundle =
    Bundle().apply { putParcelable(SELECTED_INFO, info) }

@Suppress("DEPRECATION")
internal fun Bundle?.selectedInfo(): SelectedInfo = requireNotNull(this?.getParcelable(SELECTED_INFO))

/**
 * The dialog both fragments show: a field holding the selected interaction's title. Save sends the
 * interaction under the typed name; cancel only closes the dialog.
 */
internal fun editRegionNameDialog(context: Context, info: SelectedInfo): Dialog {
    val field = EditText(context).apply {
        setSingleLine()
        setText(info.title)
    }
    return AlertDialog.Builder(context)
        .setTitle(R.string.th_edit_region_name)
        .setView(field)
        .setPositiveButton(R.string.th_edit_region_name_save) { _, _ -> renameRegion(info, field.text.toString()) }
        .setNegativeButton(R.string.th_edit_region_name_cancel, null)
        .create()
}

/**
 * Upserts the interaction configuration the info names with the new name, in the current workspace
 * and touchpoint; the rest of the configuration stays as loaded. An interaction no longer loaded is
 * left alone.
 */
private fun renameRegion(info: SelectedInfo, name: String) {
    val store = ServiceLocator.instance.store
    val state = store.state
    val configuration = configurationsSelector(state)?.firstOrNull { it.idString == info.id } ?: return
    store.dispatch(
        InteractionConfigurationAction.UpsertInteractionConfiguration(
            idSelector(state),
            Touchpoint.toId(messageSelector(state)),
            InteractionConfiguration.newBuilder(configuration).setName(name).build(),
        )
    )
}
