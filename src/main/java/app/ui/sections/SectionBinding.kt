package app.ui.sections

import android.content.Context
import android.view.LayoutInflater
import android.widget.RadioGroup
import android.widget.TextView
import com.zalbetia.mxo.internal.ui.views.ThunderheadRecyclerView
import eu.fennonex.hvbapptan.R

/**
 * Binding of the propositions list screen: the search container, the proposition/attribute mode
 * switch, the empty text and the list.
 */
class SectionBinding(context: Context) :
    InteractionSendTypes(LayoutInflater.from(context).inflate(R.layout.mxo_proposition_list, null)) {
    val searchContainerId: Int = R.id.mxo_proposition_search
    val modeGroup: RadioGroup? = root.findViewById(R.id.mxo_proposition_mode)
    val emptyView: TextView? = root.findViewById(R.id.mxo_proposition_empty)
    val recyclerView: ThunderheadRecyclerView? = root.findViewById(R.id.mxo_proposition_recycler)
}
