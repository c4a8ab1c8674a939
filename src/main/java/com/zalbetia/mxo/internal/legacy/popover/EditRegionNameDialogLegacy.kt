package com.zalbetia.mxo.internal.legacy.popover

import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import app.capture3.SelectedInfo

/** The edit region name dialog on any other activity, as a platform fragment (see [editRegionNameDialog]). */
@Suppress("DEPRECATION")
class EditRegionNameDialogLegacy : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        editRegionNameDialog(activity, arguments.selectedInfo())

    companion object {
        /** A dialog on the given selected interaction. */
        @JvmStatic
        fun a(info: SelectedInfo): EditRegionNameDialogLegacy =
            EditRegionNameDialogLegacy().apply { arguments = selectedInfoArguments(info) }
    }
}
