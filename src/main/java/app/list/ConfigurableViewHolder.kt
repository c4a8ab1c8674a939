/*
 * Turns per-item data into list row views in two layouts: a plain label row, and a checkable
 * button row with click, long-click and right-icon actions. A caller fills a ConfigurationBuilder
 * with per-item provider and listener functions. It then calls build for each item to get a
 * Configuration and hands that to a holder's bind. Text, checked state, icon and id are computed
 * at build time. Click actions are closures that run the builder's listeners for that item only
 * when tapped. The button row sets its label in a posted task, so the text fitting reads the
 * button's width later rather than during bind.
 */
package app.list

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.logging.Logger
import app.resources.ChipWindow
import app.resources2.LayoutIds
import app.resources.ResourceIdHolderB
import app.resources.ViewIds
import app.text.DynamicTextResizeMiddleEllipsize
import app.tracing.TraceSection
import app.ui.sections.InteractionSendTypes
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.ui.views.TTFAppCompatRadioButton

/**
 * Sealed, so the only holder types are the two nested classes, and a when over a holder can be
 * exhaustive.
 */
sealed class ConfigurableViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(configuration: Configuration)

    class BoundViewHolder(
        private val binding: LabelBinding
    ) : ConfigurableViewHolder(binding.root) {

        override fun bind(configuration: Configuration) {
            binding.setLabel(configuration.primaryText)
        }

        class LabelBinding(parent: ViewGroup) : InteractionSendTypes(parent.inflate(LayoutIds.labelItem)) {
            fun setLabel(text: String?) {
                // The radio button is looked up on each call; if the layout has none, the label is
                // silently left unset.
                root.findViewById<TTFAppCompatRadioButton?>(ViewIds.radioButton)?.run {
                    this.text = text
                }
            }
        }
    }

    class InteractiveViewHolder(
        private val binding: ButtonBinding
    ) : ConfigurableViewHolder(binding.root) {

        override fun bind(configuration: Configuration) {
            binding.setChecked(configuration.isChecked)

            // Null texts become empty strings here, so the deferred fitting step always gets
            // non-null text.
            binding.setLabelDeferred(
                configuration.primaryText ?: "",
                configuration.secondaryText ?: ""
            )

            binding.button?.run {
                // Listeners are attached only for non-null actions. A Configuration from
                // ConfigurationBuilder.build always carries non-null click and long-click lambdas,
                // so these are set on every bind in that case.
                configuration.onClick?.let { onClick ->
                    setOnClickListener { view ->
                        view.runTraced {
                            // The click runs inside runTraced, so the trace section opened for
                            // this view is closed even if the action throws.
                            view.runOnClick(onClick)
                        }
                    }
                }

                configuration.onLongClick?.let { onLongClick ->
                    setOnLongClickListener { view -> view.runOnLongClick(onLongClick) }
                }

                // The icon's touch listener is installed only when an icon is present.
                // DrawableClickListener reads the button's compound drawables when it is
                // constructed, so it is created after setFontIcon.
                configuration.rightFontIcon?.let { icon ->
                    setFontIcon(Edge.RIGHT, icon.id, icon.color)
                    configuration.onRightFontIconClick?.let { onRightFontIconClick ->
                        setOnTouchListener(DrawableClickListener(this, onRightFontIconClick))
                    }
                }
            }
        }

        private fun View.runOnClick(onClick: () -> Unit) = onClick.invoke()

        /**
         * Returning true reports the long click as consumed.
         */
        private fun View.runOnLongClick(onLongClick: () -> Unit): Boolean {
            onLongClick.invoke()
            return true
        }

        /**
         * TraceSection.exit sits in finally, so each enter is matched by an exit even when block
         * throws.
         */
        private fun View.runTraced(block: () -> Unit) {
            TraceSection.enter(this)
            try {
                block.invoke()
            } finally {
                TraceSection.exit()
            }
        }

        class DrawableClickListener(
            button: TTFAppCompatRadioButton,
            private val onRightFontIconClick: () -> Unit
        ) : DrawableTouchListener.RightDrawableTouchListener(button) {
            /**
             * This value becomes onTouch's result for a down event that hit the right drawable;
             * true consumes that event.
             */
            override fun onDrawableClick(): Boolean {
                onRightFontIconClick.invoke()
                return true
            }
        }

        class ButtonBinding(parent: ViewGroup) : InteractionSendTypes(parent.inflate(LayoutIds.buttonItem)) {
            /**
             * Both getters run findViewById on every access, so they reflect the current view tree
             * and may return null.
             */
            val button: TTFAppCompatRadioButton?
                get() = root.findViewById(ViewIds.radioButton)

            val iconView: View?
                get() = root.findViewById(ViewIds.iconView)

            init {
                button?.run {
                    val iconWidth = getFontIconSize(Edge.RIGHT)

                    // The left padding is 15% of the right icon size, for example 40 gives (40 *
                    // 0.15).toInt() = 6.
                    setPadding(
                        (iconWidth * 0.15f).toInt(),
                        paddingTop,
                        paddingRight,
                        paddingBottom
                    )

                    // Inside this run the padding getters are the icon view's own, so it keeps its
                    // top, right and bottom. Its left becomes the icon size, applied as both
                    // margin and padding.
                    iconView?.run {
                        applyPadding(
                            iconWidth,
                            paddingTop,
                            paddingRight,
                            paddingBottom
                        )
                    }
                }
            }

            fun setChecked(checked: Boolean) {
                button?.isChecked = checked
            }

            fun setLabelDeferred(label: String, dependentLabel: String?) {
                // Posted to the button's queue, so the task runs later on the UI thread and reads
                // button.width then; before layout a view's width is 0.
                button?.post {
                    try {
                        // The button is looked up again when the task runs. The two widths passed
                        // are 66% and 80% of the button width, for example 300 px gives 198 and
                        // 240.
                        button?.let { button ->
                            button.text = DynamicTextResizeMiddleEllipsize.updateLabel(
                                root.context,
                                label,
                                dependentLabel,
                                ChipWindow.primaryResId,
                                ChipWindow.secondaryResId,
                                ResourceIdHolderB.resourceId,
                                TextUtils.TruncateAt.MIDDLE,
                                button.paint,
                                (button.width * 0.66).toFloat(),
                                (button.width * 0.8).toFloat()
                            )
                        }
                    } catch (ex: Exception) {
                        // Failures in label fitting are logged, not rethrown. If the locator is
                        // null or its entry is not a Logger, Logger.Default is used.
                        val logger = ServiceLocator.getInstance()
                            ?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger
                            ?: Logger.Default
                        logger.error(ex)
                    }
                }
            }

            companion object
        }

        private companion object
    }

    /**
     * Equality includes the function fields, which compare by reference. build creates new lambdas
     * on each call, so Configurations from separate build calls are never equal, even for the same
     * item.
     */
    data class Configuration(
        val primaryText: String?,
        val secondaryText: String?,
        val rightFontIcon: FontIcon?,
        val onRightFontIconClick: (() -> Unit)?,
        val onClick: (() -> Unit)?,
        val onLongClick: (() -> Unit)?,
        val isChecked: Boolean,
        val id: Long
    ) {
        data class FontIcon(
            val id: Int,
            val color: Int
        )
    }

    class ConfigurationBuilder<T> {
        /**
         * Defaults are shared objects typed on Any?, which fit (T) -> X because function
         * parameters are contravariant. They give empty primary text, null secondary text, no
         * icon, a no-op icon click, unchecked and id -1.
         */
        private var primaryTextProvider: (T) -> String = EmptyStringProvider
        private var secondaryTextProvider: (T) -> String? = NullStringProvider
        private var rightFontIconProvider: (T) -> Configuration.FontIcon? = NullFontIconProvider
        private var rightFontIconClickListener: (T) -> Unit = NoOpConsumer
        /**
         * Each add call appends here; on a tap, every listener runs in insertion order.
         */
        private val clickListeners: MutableList<(T) -> Unit> = mutableListOf()
        private var checkedProvider: (T) -> Boolean = FalseBooleanProvider
        private val longClickListeners: MutableList<(T) -> Unit> = mutableListOf()
        private var idProvider: (T) -> Long = MinusOneLongProvider

        /**
         * Providers run now, once per build. The three action lambdas capture item and read the
         * listener fields only when invoked, so listeners added after build still run for that
         * Configuration.
         */
        fun build(item: T): Configuration {
            return Configuration(
                primaryTextProvider.invoke(item),
                secondaryTextProvider.invoke(item),
                rightFontIconProvider.invoke(item),
                { rightFontIconClickListener.invoke(item) },
                { clickListeners.forEach { it.invoke(item) } },
                { longClickListeners.forEach { it.invoke(item) } },
                checkedProvider.invoke(item),
                idProvider.invoke(item)
            )
        }

        /**
         * Each setter replaces the previous provider and returns this for chaining.
         */
        fun setCheckedProvider(block: (T) -> Boolean): ConfigurationBuilder<T> {
            checkedProvider = block
            return this
        }

        fun addOnClick(block: (T) -> Unit): ConfigurationBuilder<T> {
            clickListeners.add(block)
            return this
        }

        fun addOnLongClick(block: (T) -> Unit): ConfigurationBuilder<T> {
            longClickListeners.add(block)
            return this
        }

        fun setPrimaryTextProvider(block: (T) -> String): ConfigurationBuilder<T> {
            primaryTextProvider = block
            return this
        }

        fun setRightFontIconProvider(
            block: (T) -> Configuration.FontIcon?
        ): ConfigurationBuilder<T> {
            rightFontIconProvider = block
            return this
        }

        fun setSecondaryTextProvider(block: (T) -> String?): ConfigurationBuilder<T> {
            secondaryTextProvider = block
            return this
        }

        private object EmptyStringProvider : (Any?) -> String {
            override fun invoke(p1: Any?): String = ""
        }

        private object FalseBooleanProvider : (Any?) -> Boolean {
            override fun invoke(p1: Any?): Boolean = false
        }

        private object MinusOneLongProvider : (Any?) -> Long {
            override fun invoke(p1: Any?): Long = -1L
        }

        private object NoOpConsumer : (Any?) -> Unit {
            override fun invoke(p1: Any?) {}
        }

        private object NullFontIconProvider : (Any?) -> Configuration.FontIcon? {
            override fun invoke(p1: Any?): Configuration.FontIcon? = null
        }

        private object NullStringProvider : (Any?) -> String? {
            override fun invoke(p1: Any?): String? = null
        }
    }
}
