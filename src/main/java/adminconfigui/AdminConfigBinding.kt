package adminconfigui

import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import android.widget.CompoundButton
import app.ui.sections.InteractionSendTypes
import eu.fennonex.hvbapptan.R

/**
 * Binding of the admin configuration screen: the log-to-file switch, share and reset.
 */
class AdminConfigBinding(context: Context) :
    InteractionSendTypes(LayoutInflater.from(context).inflate(R.layout.mxo_admin_config, null)) {
    val adminSwitch: CompoundButton? = root.findViewById(R.id.mxo_admin_log_to_file)
    val enableButton: Button? = root.findViewById(R.id.mxo_admin_share_logs)
    val disableButton: Button? = root.findViewById(R.id.mxo_admin_reset)
}
