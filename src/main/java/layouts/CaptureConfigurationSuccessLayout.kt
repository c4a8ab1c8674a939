package layouts

import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import app.ui.sections.InteractionSendTypes
import eu.fennonex.hvbapptan.R

/**
 * Binding of the capture configuration success screen: its header, message and the button that
 * closes it.
 */
class CaptureConfigurationSuccessLayout(context: Context) :
    InteractionSendTypes(LayoutInflater.from(context).inflate(R.layout.mxo_capture_configuration_success, null)) {
    val header: TextView? = root.findViewById(R.id.mxo_capture_success_header)
    val message: TextView? = root.findViewById(R.id.mxo_capture_success_message)
    val button: Button? = root.findViewById(R.id.mxo_capture_success_button)
}
