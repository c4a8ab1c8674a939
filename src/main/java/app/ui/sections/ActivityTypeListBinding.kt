package app.ui.sections

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import com.zalbetia.mxo.internal.ui.views.ThunderheadRecyclerView
import eu.fennonex.hvbapptan.R

/**
 * Binding of the activity type list screen: the search container, the empty text and the list.
 */
class ActivityTypeListBinding(context: Context) :
    InteractionSendTypes(LayoutInflater.from(context).inflate(R.layout.mxo_activity_type_list, null)) {
    val containerId: Int = R.id.mxo_activity_type_search
    val emptyView: TextView? = root.findViewById(R.id.mxo_activity_type_empty)
    val recyclerView: ThunderheadRecyclerView? = root.findViewById(R.id.mxo_activity_type_recycler)
}
