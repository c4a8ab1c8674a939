package com.zalbetia.mxo.internal.designtime.capture.activity.ui

import android.content.Context
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import app.ui.sections.InteractionSendTypes
import eu.fennonex.hvbapptan.R

/**
 * Binding of the capture activity configuration screen: the activity's name, the chosen
 * proposition or customer attribute, the chosen activity type and the scope switch.
 */
internal class CaptureActivityConfigurationBinding(context: Context) :
    InteractionSendTypes(LayoutInflater.from(context).inflate(R.layout.mxo_capture_activity_configuration, null)) {
    val nameInput: EditText? = root.findViewById(R.id.mxo_capture_activity_name)
    val propositionView: TextView? = root.findViewById(R.id.mxo_capture_activity_proposition)
    val activityTypeView: TextView? = root.findViewById(R.id.mxo_capture_activity_type)
    val scopeSwitch: CompoundButton? = root.findViewById(R.id.mxo_capture_activity_scope)
}
