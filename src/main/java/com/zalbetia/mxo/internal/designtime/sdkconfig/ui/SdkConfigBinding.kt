package com.zalbetia.mxo.internal.designtime.sdkconfig.ui

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import app.ui.sections.InteractionSendTypes
import eu.fennonex.hvbapptan.R

/**
 * Binding of the SDK configuration screen: one read-only text for each configuration value.
 */
class SdkConfigBinding(context: Context) :
    InteractionSendTypes(LayoutInflater.from(context).inflate(R.layout.mxo_sdk_config, null)) {
    val siteKey: TextView? = root.findViewById(R.id.mxo_sdk_config_site_key)
    val touchpoint: TextView? = root.findViewById(R.id.mxo_sdk_config_touchpoint)
    val thinstance: TextView? = root.findViewById(R.id.mxo_sdk_config_thinstance)
    val apiKey: TextView? = root.findViewById(R.id.mxo_sdk_config_api_key)
    val sharedSecret: TextView? = root.findViewById(R.id.mxo_sdk_config_shared_secret)
    val userId: TextView? = root.findViewById(R.id.mxo_sdk_config_user_id)
    val version: TextView? = root.findViewById(R.id.mxo_sdk_config_version)
}
