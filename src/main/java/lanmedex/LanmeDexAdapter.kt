/*
 * Shows propositions as checkable rows, each with an expand button when the proposition has
 * children. The adapter keeps its own copy of the list and the chosen proposition. setPropositions
 * and setSelectedProposition replace these and redraw every row. Tapping a row records the choice,
 * reports it through onPropositionSelected and redraws the row tapped before it. Tapping the
 * expand button reports through onChildPropositionSelected. Errors during binding or selection are
 * logged, not thrown.
 */
package lanmedex

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.designtime.interaction.ViewTypeConstants
import app.logging2.Logger2
import app.resources.inflateThemedAttached
import app.viewholder.PropositionViewHolder
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import proposition.Proposition

@SuppressLint("ClickableViewAccessibility")
internal class LanmeDexAdapter(
    private val onPropositionSelected: (Proposition) -> Unit = {},
    private val onChildPropositionSelected: (Proposition) -> Unit = {}
) :
    RecyclerView.Adapter<PropositionViewHolder>() {

    // A private copy, so later changes to the caller's list do not reach the adapter.
    private var propositions: List<Proposition> = emptyList()
    private var selectedProposition: Proposition? = null
    // The holder whose row was tapped last, so the next tap can redraw it. It is cleared when the
    // list changes because its position may no longer match.
    private var selectedHolder: PropositionViewHolder? = null

    // Returns a new copy on every call, so getItemCount and each bind copy the list.
    fun getPropositions(): List<Proposition> = propositions.toList()

    override fun getItemCount(): Int = getPropositions().size

    // There is only one view type, and onCreateViewHolder passes it straight to
    // inflateThemedAttached as the layout to inflate.
    override fun getItemViewType(position: Int): Int = ViewTypeConstants.propositionItem
    override fun onBindViewHolder(holder: PropositionViewHolder, position: Int) {
        // Any exception is sent to the locator's common logger, or to Logger2.NO_OP when no logger
        // is found.
        try {
            val proposition = getPropositions()[position]
            val qualifiedPropositionName = proposition.name?.value
            // Rows with a null or empty name are cleared and return before binding, so a recycled
            // holder keeps none of its previous text, listeners or check state.
            if (qualifiedPropositionName.isNullOrEmpty()) {
                holder.checkedText.text = ""
                holder.checkedText.isChecked = false
                holder.checkedText.setOnTouchListener(null)
                holder.checkedText.setOnClickListener(null)
                holder.expandButton.visibility = View.GONE
                return
            }
            holder.checkedText.text = qualifiedPropositionName
            // A row with children gets both a click and a touch handler on the expand button.
            // Either one reports the proposition as a child selection.
            if (proposition.children.isNotEmpty()) {
                holder.expandButton.visibility = View.VISIBLE
                holder.expandButton.setOnClickListener { v: View -> selectChild(proposition, v) }
                holder.expandButton.setOnTouchListener { v: View, event: MotionEvent? -> onChildTouch(proposition, v, event) }
            } else {
                holder.expandButton.visibility = View.GONE
            }
            // The checked state comes from equality with the adapter's chosen proposition, so it
            // is set again on every bind.
            holder.checkedText.isChecked = selectedProposition == proposition
            holder.checkedText.setOnTouchListener(this::onItemTouch)
            holder.checkedText.setOnClickListener { v: View -> selectItem(proposition, holder, v) }
        } catch (e: Exception) {
            ((ServiceLocator.instance?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2) ?: Logger2.NO_OP).error(e)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PropositionViewHolder {
        val context = parent.context
        val view = context.inflateThemedAttached(viewType, parent, false)
        return PropositionViewHolder(view)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setPropositions(value: List<Proposition>) {
        // The list is copied again here, and the old holder is cleared before the full redraw.
        propositions = value.toList()
        selectedHolder = null
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setSelectedProposition(proposition: Proposition?) {
        // The full redraw rebinds every row so that each checked state matches the new choice.
        selectedProposition = proposition
        notifyDataSetChanged()
    }

    // The callback runs on ACTION_UP only when the view is not clickable itself. Returning false
    // leaves the event unconsumed, so the view's own handling continues.
    private fun onChildTouch(proposition: Proposition, v: View, event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_UP && !v.isClickable) {
            onChildPropositionSelected(proposition)
        }
        return false
    }

    // performClick is called on ACTION_UP only when the view is not clickable itself, and
    // returning false lets default touch handling continue.
    private fun onItemTouch(v: View, event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_UP && !v.isClickable) {
            v.performClick()
        }
        return false
    }

    // Forwards an expand-button click to the child callback.
    private fun selectChild(proposition: Proposition, view: View) {
        onChildPropositionSelected(proposition)
    }

    private fun selectItem(proposition: Proposition, holder: PropositionViewHolder, view: View) {
        try {
            // The new choice is recorded before the callback runs. Then the previous holder's row
            // is redrawn so that it unchecks, and only after that is the new holder remembered for
            // the next tap.
            selectedProposition = proposition
            onPropositionSelected(proposition)
            selectedHolder?.let {
                notifyItemChanged(it.adapterPosition)
            }
            selectedHolder = holder
        } catch (e: Exception) {
            ((ServiceLocator.instance?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2) ?: Logger2.NO_OP).error(e)
        }
    }
}
