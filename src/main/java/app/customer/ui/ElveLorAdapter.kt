/*
 * Binds a list of ElveLor items into checkable text rows, shows one of them as checked and reports
 * a tapped item to the callback given at construction. The list and the checked item are replaced
 * from outside through setAttributes and setSelectedAttribute, and each of these redraws every
 * row. A tap goes through the companion's handleItemClick and selectAttribute, which record the
 * new choice, call the callback and refresh the row tapped before. Errors while binding or
 * selecting are logged through the common logger from the service locator, or dropped when none is
 * registered.
 */
package app.customer.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.designtime.interaction.ViewTypeConstants
import app.list.Edge
import app.logging2.Logger2
import app.resources.inflateThemedAttached
import app.list.setMarker
import app.text.TextInterpolator
import app.ui.recyclerview.AttributeViewHolder
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import elvelor.AttributeMarkers
import elvelor.ElveLor
import java.lang.ref.WeakReference
import tracing.TraceSection

/**
 * Lists customer attributes and lets the user select one of them.
 */
@SuppressLint("ClickableViewAccessibility")
class ElveLorAdapter(
    context: Context,
    private val showSelectionMarker: Boolean,
    private val onAttributeSelected: (ElveLor) -> Unit
) :
    RecyclerView.Adapter<AttributeViewHolder>() {
    var attributes: List<ElveLor> = listOf()
        get() = field.toList()
        private set
    /**
     * Compared with == against each bound item to set its checked state; setAttributes does not
     * clear it, so an equal item in a new list still shows as checked.
     */
    private var selectedAttribute: ElveLor? = null

    /**
     * Holder of the row tapped last, whose position selectAttribute refreshes on the next tap so
     * that row is rebound against the new choice; setAttributes clears it because old positions no
     * longer match the new list.
     */
    private var selectedHolder: AttributeViewHolder? = null

    /**
     * Held weakly so the adapter does not keep the context alive; once it has been collected,
     * interpolated names are shown as their raw text.
     */
    private val contextRef: WeakReference<Context> = WeakReference(context)

    override fun onBindViewHolder(holder: AttributeViewHolder, i: Int) {
        try {
            val attribute = attributes[i]
            val attributeName = attribute.name
            // Items with a null or empty name are not bound. The recycled holder is cleared so it
            // does not keep whatever it showed before.
            if (attributeName.isNullOrEmpty()) {
                holder.checkedTextView.text = ""
                holder.checkedTextView.isChecked = false
                holder.checkedTextView.setOnTouchListener(null)
                holder.checkedTextView.setOnClickListener(null)
                return
            }

            // Only when enabled at construction, the item's data type picks the marker drawn on
            // the row's right edge, passing the pair's two values to setMarker as they stand.
            if (showSelectionMarker) {
                val startFrom = AttributeMarkers.markerFor(attribute.dataType)
                holder.checkedTextView.setMarker(Edge.RIGHT, startFrom.first, startFrom.second)
            }

            val text = attribute.name ?: ""
            val context = contextRef.get()
            val interpolatedText = if (attribute.isInterpolated && context != null) {
                TextInterpolator.interpolate(text, context)
            } else {
                text
            }
            holder.checkedTextView.text = interpolatedText
            holder.checkedTextView.isChecked = selectedAttribute == attribute
            holder.checkedTextView.setOnTouchListener { v: View, event: MotionEvent ->
                onTouch(
                    v,
                    event
                )
            }
            // Here this is the adapter, and the captured holder is the one being bound, which
            // selectAttribute then stores as selectedHolder.
            holder.checkedTextView.setOnClickListener { view: View ->
                handleItemClick(
                    this,
                    attribute,
                    holder,
                    view
                )
            }
        } catch (e: Exception) {
            // Falls back to the default logger when no service locator is available
            val logger = ServiceLocator.getInstance()
                ?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
            logger.error(e)
        }
    }

    override fun getItemCount(): Int {
        return attributes.size
    }

    /**
     * Every row gets the same view type, and onCreateViewHolder passes that value straight to
     * inflateThemedAttached.
     */
    override fun getItemViewType(viewType: Int): Int {
        return ViewTypeConstants.ATTRIBUTE_ITEM
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): AttributeViewHolder {
        val layoutView: View = viewGroup.context.inflateThemedAttached(viewType, viewGroup, false)
        return AttributeViewHolder(layoutView)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setAttributes(value: List<ElveLor>) {
        attributes = value.toList()
        selectedHolder = null

        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setSelectedAttribute(attribute: ElveLor?) {
        this.selectedAttribute = attribute

        // Redraws every row so each checked state is recomputed against the new selection.
        notifyDataSetChanged()
    }

    companion object {
        private fun handleItemClick(
            adapter: ElveLorAdapter,
            attribute: ElveLor,
            holder: AttributeViewHolder,
            view: View
        ) {
            TraceSection.onClickEnter(view)
            try {
                selectAttribute(adapter, attribute, holder, view)
            } finally {
                TraceSection.onClickExit()
            }
        }

        /**
         * Only ACTION_UP on a non-clickable view triggers performClick here; returning false
         * leaves every event to the view's own handling as well.
         */
        private fun onTouch(view: View, event: MotionEvent): Boolean {
            // The view's own handling performs the click when it is clickable.
            if (event.action == MotionEvent.ACTION_UP && !view.isClickable) {
                view.performClick()
            }
            return false
        }

        private fun selectAttribute(
            adapter: ElveLorAdapter, attribute: ElveLor,
            holder: AttributeViewHolder, view: View
        ) {
            try {
                // The choice is stored before the callback runs and before the previous row is
                // rebound, so that rebind sees the new selection and shows the old row unchecked.
                adapter.selectedAttribute = attribute
                adapter.onAttributeSelected(attribute)

                // uncheck previously checked holder if any
                adapter.selectedHolder?.let {
                    // The position is read now rather than at bind time, so it follows any move of
                    // that holder since it was bound.
                    adapter.notifyItemChanged(it.adapterPosition)
                }

                // keep this holder checked
                adapter.selectedHolder = holder
            } catch (e: Exception) {
                val logger = ServiceLocator.getInstance()
                    ?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
                logger.error(e)
            }
        }
    }
}
