package com.zalbetia.mxo.internal.designtime.capture.attribute.preferences.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.sections.InteractionSendTypes
import eu.fennonex.hvbapptan.R

/** Binding of the preferences source screen: the list of the app's preferences and the text shown when it is empty. */
internal class CaptureAttributePreferencesBinding(context: Context) :
    InteractionSendTypes(LayoutInflater.from(context).inflate(R.layout.mxo_capture_attribute_preferences, null)) {
    val recyclerView: RecyclerView? = root.findViewById(R.id.mxo_capture_preferences_recycler)
    val emptyView: View? = root.findViewById(R.id.mxo_capture_preferences_empty)
}
