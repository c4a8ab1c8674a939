package app.ui.sections

import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import eu.fennonex.hvbapptan.R

/**
 * Binding of the design-time message dialog: title, message, the positive button and the negative
 * link, which stays hidden unless the message has one.
 */
class MessageDialogBinding(context: Context) :
    InteractionSendTypes(LayoutInflater.from(context).inflate(R.layout.mxo_message_dialog, null)) {
    val titleView: TextView? = root.findViewById(R.id.mxo_message_title)
    val messageView: TextView? = root.findViewById(R.id.mxo_message_text)
    val positiveButton: Button? = root.findViewById(R.id.mxo_message_positive)
    val negativeLink: TextView? = root.findViewById(R.id.mxo_message_negative)
}
