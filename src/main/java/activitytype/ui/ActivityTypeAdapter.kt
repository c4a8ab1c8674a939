/*
 * Shows a list of activity types as single-choice checkable rows and reports each tapped type
 * through the constructor callback. During binding, each row is checked by comparing its item with
 * selectedType, and the holder showing that type is remembered in selectedHolder. A click stores
 * the new type and calls the callback. It then asks the previously remembered row and the tapped
 * row to rebind, so only one row stays checked. Exceptions thrown while binding or clicking go to
 * the logger found through ServiceLocator.
 */
package activitytype.ui

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.activity.ActivityType
import app.designtime.interaction.ViewTypeConstants
import app.logging2.Logger2
import app.resources.inflateThemedAttached
import tracing.TraceSection
import app.ui.recyclerview.AttributeViewHolder
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon

@SuppressLint("ClickableViewAccessibility")
class ActivityTypeAdapter(
    private val onActivityTypeSelected: (ActivityType) -> Unit = {}
) : RecyclerView.Adapter<AttributeViewHolder>() {

    // The chosen type, matched by equality against each item during binding; replacing items does
    // not clear it.
    private var selectedType: ActivityType? = null
    private var selectedHolder: AttributeViewHolder? = null

    // The getter and the setter each make a new list with toList, so outside changes to a passed
    // or returned list do not reach the adapter.
    var items: List<ActivityType> = emptyList()
        get() = field.toList()
        set(value) {
            field = value.toList()
            // Cleared because every row is rebound next; binding the row whose item equals
            // selectedType sets it again.
            selectedHolder = null
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return ViewTypeConstants.activityTypeItem
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttributeViewHolder {
        // The view type from getItemViewType is passed straight to inflateThemedAttached as what
        // to inflate.
        val view = parent.context.inflateThemedAttached(viewType, parent, false)
        return AttributeViewHolder(view)
    }

    override fun onBindViewHolder(holder: AttributeViewHolder, position: Int) {
        try {
            val item = items[position]
            val name = item.name?.value
            // Rows whose item has a null or empty name are cleared and get no listeners.
            if (name.isNullOrEmpty()) {
                holder.checkedTextView.text = ""
                holder.checkedTextView.isChecked = false
                holder.checkedTextView.setOnTouchListener(null)
                holder.checkedTextView.setOnClickListener(null)
                return
            }
            holder.apply {
                checkedTextView.text = name
                checkedTextView.isChecked = item == selectedType
                if (item == selectedType) {
                    selectedHolder = holder
                }
                // Returns false so the touch is not consumed; on release it calls performClick
                // itself only when the view is not clickable.
                checkedTextView.setOnTouchListener { view, event ->
                    if (event.action == MotionEvent.ACTION_UP && !view.isClickable) {
                        view.performClick()
                    }
                    false
                }
                checkedTextView.setOnClickListener { view ->
                    TraceSection.onClickEnter(view)
                    try {
                        try {
                            selectedType = item
                            onActivityTypeSelected(item)
                            // Rebinding the previously selected row clears its check mark, because
                            // its item no longer equals selectedType.
                            selectedHolder?.let {
                                notifyItemChanged(it.adapterPosition)
                            }
                            // This row is refreshed so it redraws checked, and its holder is remembered.
                            notifyItemChanged(holder.adapterPosition)
                            selectedHolder = holder
                        } catch (e: Exception) {
                            // Falls back to the companion logger when none is registered
                            val logger = ServiceLocator.instance
                                ?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
                            logger.error(e)
                        }
                    } finally {
                        TraceSection.onClickExit()
                    }
                }
            }

        } catch (e: Exception) {
            // Falls back to the companion logger when none is registered
            val logger = ServiceLocator.instance
                ?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
            logger.error(e)
        }
    }

    // Changes the selection without calling the callback, and rebinds every row, which also
    // recomputes selectedHolder.
    fun setSelectedType(type: ActivityType) {
        selectedType = type
        notifyDataSetChanged()
    }
}
