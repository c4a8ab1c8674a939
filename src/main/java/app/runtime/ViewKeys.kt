package app.runtime

import android.view.View
import eu.fennonex.hvbapptan.R

/** Tag keys under which the SDK keeps a view's interaction id and the properties sent with it. */
object ViewKeys {
    @JvmField
    val INTERACTION_ID: Int = R.id.mxo_interaction_id

    @JvmField
    val PROPERTIES: Int = R.id.mxo_interaction_properties
}

/** The interaction that the view stands for, kept as a tag on the view itself. */
var View.interactionId: String?
    get() = getTag(ViewKeys.INTERACTION_ID) as? String
    set(value) = setTag(ViewKeys.INTERACTION_ID, value)
