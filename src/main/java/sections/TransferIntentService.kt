package sections

import android.app.Activity
import android.view.View
import eu.fennonex.hvbapptan.R

/**
 * Binding of the design-time activity: the containers of its navigation, menu and message
 * components and the loading view above them.
 */
class TransferIntentService(activity: Activity) {
    val root: View = activity.layoutInflater.inflate(R.layout.mxo_design_time_activity, null)
    val loadingView: View? = root.findViewById(R.id.mxo_loading)
    val navigationContainer: Int = R.id.mxo_navigation_component
    val menuContainer: Int = R.id.mxo_menu_component
    val messageContainer: Int = R.id.mxo_message_component
}
