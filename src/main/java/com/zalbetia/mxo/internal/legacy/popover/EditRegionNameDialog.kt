package com.zalbetia.mxo.internal.legacy.popover

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.capture3.SelectedInfo

/** The edit region name dialog on a FragmentActivity (see [editRegionNameDialog]). */
class EditRegionNameDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        editRegionNameDialog(requireContext(), arguments.selectedInfo())

    companion object {
        /** A dialog on the given selected interaction. */
        @JvmStatic
        fun u0(info: SelectedInfo): EditRegionNameDialog =
            EditRegionNameDialog().apply { arguments = selectedInfoArguments(info) }
    }
}
