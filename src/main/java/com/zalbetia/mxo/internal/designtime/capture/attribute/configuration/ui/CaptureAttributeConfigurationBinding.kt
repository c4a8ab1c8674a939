package com.zalbetia.mxo.internal.designtime.capture.attribute.configuration.ui

import android.content.Context
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import app.ui.sections.InteractionSendTypes
import eu.fennonex.hvbapptan.R

/**
 * Binding of the capture attribute configuration screen: the capture's name, the chosen customer
 * attribute and the enabled switch.
 */
internal class CaptureAttributeConfigurationBinding(context: Context) :
    InteractionSendTypes(LayoutInflater.from(context).inflate(R.layout.mxo_capture_attribute_configuration, null)) {
    val nameInput: EditText? = root.findViewById(R.id.mxo_capture_attribute_name_input)
    val elveLorView: TextView? = root.findViewById(R.id.mxo_capture_attribute_customer_attribute)
    val enabledSwitch: CompoundButton? = root.findViewById(R.id.mxo_capture_attribute_enabled)
}
