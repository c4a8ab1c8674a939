package app.ui.recyclerview

import android.view.View
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds one checkable row of a design-time list.
 */
class AttributeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val checkedTextView: CheckedTextView = view as CheckedTextView
}
