/*
 * Adapts a list into RecyclerView rows that are either header labels or button entries, set up
 * through the nested Builder. Builder freezes a per-item type selector and two
 * ConfigurationBuilder blocks into a Configuration. getItemViewType maps each item to a view type,
 * onCreateViewHolder picks the holder for that type, and onBindViewHolder runs the matching block
 * before binding.
 */
package app.list

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import app.list.ConfigurableViewHolder.ConfigurationBuilder
import app.state.effects.Identifiable

internal class ConfigurableListAdapter<T> private constructor(
    private val config: Configuration<T>
) : ListAdapter<T, ConfigurableViewHolder>(config.diffUtil) {

    internal enum class ItemType {
        ENTRY,
        HEADER
    }

    data class Configuration<T>(
        val diffUtil: DiffUtil.ItemCallback<T>,
        val listItemType: (T) -> ItemType,
        val headerConfigurationBuilderReceiver: ConfigurationBuilder<T>.() -> Unit,
        val entryConfigurationBuilderReceiver: ConfigurationBuilder<T>.() -> Unit
    )

    class Builder<T> {
        private var headerBuilder: ConfigurationBuilder<T>.() -> Unit = {}
        private var entryBuilder: ConfigurationBuilder<T>.() -> Unit = {}
        /**
         * Every item defaults to ENTRY, so unless setListItemType is called no header holder is
         * created and the header block never runs.
         */
        private var listItemType: (T) -> ItemType = { ItemType.ENTRY }
        /**
         * This callback has no setter, and the ItemCallbackFactory predicates default to false, so
         * a diff treats no old and new items as the same.
         */
        private var diffUtil = ItemCallbackFactory<T>().createItemCallback()

        fun build(): ConfigurableListAdapter<T> {
            return ConfigurableListAdapter(
                Configuration(
                    diffUtil,
                    listItemType,
                    headerBuilder,
                    entryBuilder
                )
            )
        }

        fun setEntryBuilder(block: ConfigurationBuilder<T>.() -> Unit) {
            entryBuilder = block
        }

        fun setHeaderBuilder(block: ConfigurationBuilder<T>.() -> Unit) {
            headerBuilder = block
        }

        fun setListItemType(checkableListItemType: (T) -> ItemType) {
            listItemType = checkableListItemType
        }
    }

    override fun submitList(list: MutableList<T>?) {
        super.submitList(list)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: ConfigurableViewHolder, position: Int) {
        val item = getItem(position)
        // The holder class, fixed earlier by the view type, chooses the block: button holders get
        // the entry block and label holders the header block. Each block is applied to a new
        // ConfigurationBuilder, so no state carries over between binds.
        val builder = when (holder) {
            is ConfigurableViewHolder.InteractiveViewHolder -> config.entryConfigurationBuilderReceiver
            is ConfigurableViewHolder.BoundViewHolder -> config.headerConfigurationBuilderReceiver
        }.let {
            val rb = ConfigurationBuilder<T>()
            it(rb)
            rb
        }
        // The click and long-click handlers added here call notifyDataSetChanged, so any tap
        // rebinds every visible row and reruns the blocks.
        holder.bind(
            builder
                .addOnClick { notifyDataSetChanged() }
                .addOnLongClick { notifyDataSetChanged() }
                .build(item)
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConfigurableViewHolder {
        return when (viewType) {
            // View type 0 gives a label holder, and 1 or any other value gives a button holder.
            HEADER_VIEW_TYPE ->
                ConfigurableViewHolder.BoundViewHolder(
                    ConfigurableViewHolder.BoundViewHolder.LabelBinding(parent)
                )
            else ->
                ConfigurableViewHolder.InteractiveViewHolder(
                    ConfigurableViewHolder.InteractiveViewHolder.ButtonBinding(
                        parent
                    )
                )
        }
    }

    /**
     * @param position
     * @return currently evaluate items id which implement [Identifiable]
     * otherwise return -1, since no id can be found
     */
    override fun getItemId(position: Int): Long {
        val item = getItem(position)
        // An Identifiable item with id 42 yields 42L. An id whose string form is not a whole
        // number within Long range makes toLongOrNull return null, so the !! throws inside
        // runCatching and the result is -1, the same as for items that are not Identifiable.
        return when (item) {
            is Identifiable -> runCatching {
                item.id.toString().toLongOrNull()!!
            }.getOrDefault(-1)
            else -> -1
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when(config.listItemType(getItem(position))) {
            ItemType.ENTRY -> ENTRY_VIEW_TYPE
            ItemType.HEADER -> HEADER_VIEW_TYPE
        }
    }

    private companion object {
        const val HEADER_VIEW_TYPE = 0
        const val ENTRY_VIEW_TYPE = 1
    }
}
