package app.ui.sections

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import eu.fennonex.hvbapptan.R

/**
 * Binding of the create customer attribute screen: the list of attribute types.
 */
class CustomerAttributeCreateLayout(context: Context) :
    InteractionSendTypes(LayoutInflater.from(context).inflate(R.layout.mxo_customer_attribute_create, null)) {
    val recyclerView: RecyclerView? = root as? RecyclerView
}
