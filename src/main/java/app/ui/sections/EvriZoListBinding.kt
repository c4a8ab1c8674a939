package app.ui.sections

import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import com.zalbetia.mxo.internal.ui.views.ThunderheadRecyclerView
import eu.fennonex.hvbapptan.R

/**
 * Binding of the customer attribute list screen: the search container, the empty text, the list and
 * the reset button.
 */
class EvriZoListBinding(context: Context) :
    InteractionSendTypes(LayoutInflater.from(context).inflate(R.layout.mxo_customer_attribute_list, null)) {
    val searchContainerId: Int = R.id.mxo_customer_attribute_search
    val emptyView: TextView? = root.findViewById(R.id.mxo_customer_attribute_empty)
    val recyclerView: ThunderheadRecyclerView? = root.findViewById(R.id.mxo_customer_attribute_recycler)
    val resetButton: Button? = root.findViewById(R.id.mxo_customer_attribute_reset)
}
