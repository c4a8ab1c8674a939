package app.viewholder

import android.view.View
import android.widget.Button
import android.widget.CheckedTextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import eu.fennonex.hvbapptan.R

/**
 * Holds one row of the propositions list: the checkable name and the button that opens the
 * proposition's children.
 */
class PropositionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val checkedText: CheckedTextView = ViewCompat.requireViewById(view, R.id.mxo_proposition_item_text)
    val expandButton: Button = ViewCompat.requireViewById(view, R.id.mxo_proposition_item_expand)
}
