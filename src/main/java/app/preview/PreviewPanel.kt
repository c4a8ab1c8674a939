/*
 * Shows a preview control panel and a details overlay as two popup windows over the current
 * activity, and passes the user's choices on to a presenter. The presenter attaches itself at
 * construction and then drives the view through the PreviewPanelView methods. Most methods that
 * touch views post their work with runOnMainThread and log failures instead of throwing.
 * attachActivity must run first: it inflates both layouts, wires the buttons, fills the overlay
 * counts from the interaction store and shows both windows, and the later setters only update the
 * views it created. hide dismisses the windows and drops every view reference, and destroy also
 * detaches the presenter and the loading spinner.
 */
package app.preview

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.text.Spanned
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.RadioGroup
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import app.loading.ChipController
import app.loading.ChipControllerFactory
import app.config.SdkMode
import app.config3.runOnMainThread
import app.diagnostics.PanelErrorType
import app.interaction.exchange.ViewTagStore
import app.interaction.util.OverlapAnalyzer
import app.interaction.util.getDecorGroup
import app.interaction2.InteractionConfiguration
import app.interactions.ColorIds
import app.interactions.DimenIds
import app.resources2.LayoutIds
import app.interactions.PopupStyleIds
import app.interactions.StringIds
import app.resources.ViewIds
import app.interactions.config.configurationsSelector
import app.logging2.Logger2
import app.resources.themedContextFor
import app.resources.themedLayoutInflater
import app.store.MapState
import app.store.Store
import app.text.buildSpannedText
import app.util.InlineText
import app.util.toDisplayText
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyLegacy
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import com.zalbetia.mxo.internal.ui.views.TTFAppCompatButton
import com.zalbetia.mxo.internal.ui.views.TTFAppCompatRadioButton
import tracing.TraceSection
import java.lang.ref.WeakReference

/**
 * A view which displays information related to how many
 * tagged views, actions, and optimization points
 * exist for the [Activity]
 */
class PreviewPanel(private var callback: PreviewPanelPresenter?) : PreviewPanelView {
    /**
     * Y position for the overlay window, given through setMessageRes and read only when
     * attachActivity shows the overlay.
     */
    private var yOffset = 0
    /**
     * Value given through setStatusRes. attachActivity subtracts the panel's measured height from
     * it to get the panel's y position, so it must be set before attachActivity.
     */
    private var screenHeight = 0
    /**
     * Weak so the panel does not keep a finished activity alive; readers check both the reference
     * and its target, and hide clears it.
     */
    private var activityRef: WeakReference<Activity>? = null
    private var radioGroup: RadioGroup? = null
    /**
     * Content of panelWindow, holding the mode radio buttons, the settings button and the exit
     * button.
     */
    private var panelView: View? = null
    /**
     * Content of overlayWindow, holding the counts, the TID text and the details section that
     * showPreview toggles.
     */
    private var secondaryView: View? = null

    /**
     * Looked up once in attachActivity and null before that and after hide, so every update goes
     * through safe calls.
     */
    private var worksButton: TTFAppCompatRadioButton? = null
    private var liveButton: TTFAppCompatRadioButton? = null
    private var launchpadButton: TTFAppCompatRadioButton? = null

    /**
     * Focusable and touchable from outside, and reports its dismissal to the presenter through
     * dismissListener.
     */
    private var panelWindow: PopupWindow? = null
    /**
     * Neither focusable nor touchable from outside, so it stays up until hide dismisses it.
     */
    private var overlayWindow: PopupWindow? = null
    /**
     * Spinner bound to one activity. attachActivity always replaces it with one for the new
     * activity, and setLiveMode replaces it when given a different activity.
     */
    private var loadingController: ChipController? = null

    /**
     * Resolved once at construction and falls back to NO_OP, so error calls never need a null
     * check; locatedLogger below is looked up on each access instead.
     */
    private val logger = (ServiceLocator.instance
        ?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2)
        ?: Logger2.NO_OP

    /**
     * The logger currently registered, or null when no service locator exists.
     */
    private val locatedLogger: Logger2?
        get() = ServiceLocator.instance?.let {
            (it.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2) ?: Logger2.NO_OP
        }

    /**
     * Status bar color that was in place before attachActivity changed it. Int.MIN_VALUE marks
     * that nothing was saved, and in that case hide leaves the color alone.
     */
    private var savedStatusBarColor: Int = Int.MIN_VALUE

    /**
     * A listener for the [RadioButton]s on the preview panel.
     */
    private val checkedListener = RadioGroup.OnCheckedChangeListener { group, checkedId ->
        when (checkedId) {
            // The exit button gets no click listener in attachActivity, so checking it in the
            // group is the only route to onExitPreview. This listener fires only when the checked
            // button changes.
            ViewIds.preview_panel_btn_exit -> callback?.onExitPreview()
            ViewIds.preview_panel_btn_launchpad -> callback?.onLaunchpadSelected()
            ViewIds.preview_panel_btn_works -> callback?.onInTheWorksSelected()
            ViewIds.preview_panel_btn_live -> callback?.onLiveSelected()
        }
    }

    /**
     * Brackets dispatchClick with TraceSection enter and exit; the finally keeps the exit paired
     * with the enter even if the presenter throws.
     */
    private val clickListener = View.OnClickListener { view -> TraceSection.onClickEnter(view); try { dispatchClick(view) } finally { TraceSection.onClickExit() } }

    /**
     * Runs on every dismissal of panelWindow, including the one hide triggers by calling dismiss.
     */
    private val dismissListener = PopupWindow.OnDismissListener {
        // Tell the presenter the panel was dismissed
        callback?.dismiss()
    }

    /**
     * Attaching here lets the presenter call back into this view as soon as it is built; a failure
     * is logged and the panel is still created.
     */
    init {
        try {
            callback?.attach(this)
        } catch (exception: Exception) {
            ((ServiceLocator.instance
                ?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2)
                ?: Logger2.NO_OP).error(PanelErrorType.PANEL_INIT_ERROR, exception)
        }
    }

    /**
     * Send click events on the radio buttons to the presenter
     *
     * @param view the view clicked.
     */
    private fun dispatchClick(view: View) {

        // When a click listener runs, the radio button has already been checked, so this only
        // drops clicks that leave it unchecked. A click on an already checked button still reaches
        // the presenter here, while the group's checked-change listener fires only on a change.
        if (view is TTFAppCompatRadioButton && !view.isChecked) {
            return
        }

        // Matches by identity against the stored buttons; any other view is ignored.
        when (view) {
            worksButton -> callback?.onInTheWorksSelected()
            launchpadButton -> callback?.onLaunchpadSelected()
            liveButton -> callback?.onLiveSelected()
        }
    }

    /**
     * Show the number of captured attributes on the overlay.
     *
     * @param actions the number of captured attributes.
     */
    private fun setActionCount(actions: Int) {
        // All three count setters write into the overlay view, so they have no effect before
        // attachActivity or after hide.
        setViewText(ViewIds.preview_panel_attribute_text_view, actions.toString())
    }

    /**
     * Show the number of optimization points on the overlay.
     *
     * @param fields the number of optimization points.
     */
    private fun setFieldCount(fields: Int) {
        setViewText(ViewIds.preview_panel_campaign_text_view, fields.toString())
    }

    /**
     * Show the number of captured activities on the overlay.
     *
     * @param values the number of captured activities.
     */
    private fun setTagCount(values: Int) {
        setViewText(ViewIds.preview_panel_tag_text_view, values.toString())
    }

    /**
     * Update the count information for the interactions visible in the current activity
     * using the interactions held in the state store.
     */
    private fun updateInteractions() {
        // Does nothing when no activity is attached; a collected activity is only logged at debug
        // level.
        val activityWeak = activityRef
        if (activityWeak != null) {
            val activity = activityWeak.get()
            if (activity != null) {
                (ServiceLocator.instance
                    ?.locate(ServiceLocatorKeyLegacy.LEGACY_ALL_INTERACTIONS, false) as? ViewTagStore)?.let { interactionStore ->
                        // Find the sdk context's views
                        val lifecycleTracker = ServiceLocator.instance
                            ?.locate(ServiceLocatorKeyLegacy.LEGACY_MXO_CONTEXT) as? ViewTagStore

                        // The all-interactions store only gates the update. The visible names are
                        // computed from the views held under the context key, and a missing
                        // context store passes null views to the analyzer.
                        val interactions = OverlapAnalyzer.collectVisibleNames(
                            activity,
                            lifecycleTracker?.getViews()
                        )

                        // The cast to MapState throws if the store holds another state type;
                        // attachActivity's catch logs that as a panel init error.
                        val store = (ServiceLocator.instance?.locate(ServiceLocatorKeyState.STORE) as? Store<*>) ?: Store.DEFAULT
                        val interactionSelectorsState = store.state as MapState
                        val chosenInteractions = mutableListOf<InteractionConfiguration>()
                        // For each visible name, the first configuration whose path as an ASCII
                        // string equals that name is kept; names with no match are skipped.
                        interactions.forEach { interactionPath ->
                            val chosen: InteractionConfiguration? = configurationsSelector(interactionSelectorsState)?.find {
                                it.path?.toASCIIString() == interactionPath
                            }
                            chosen?.let { chosenInteractions.add(it) }
                        }

                        // Each kept configuration overwrites the same three text views, so the
                        // last match wins. For example, with matches A (2 activities) and then B
                        // (5 activities), the tag count reads 5. With no match, the texts keep
                        // their layout values.
                        chosenInteractions.forEach { chosen ->
                            setTagCount(chosen.captureActivitySummaries.size)
                            setActionCount(chosen.captureAttributeSummaries.size)
                            // A null optimization-points list is shown as 0.
                            setFieldCount(chosen.optimizationPointsSummaries?.size ?: 0)
                        }
                    }
            } else {
                locatedLogger?.debug(message = { "WeakReference null." })
            }
        }
    }

    /**
     * Set the text of a [AppCompatTextView] that exists on the overlay view.
     *
     * @param id the resource id of the [AppCompatTextView].
     * @param text the text.
     */
    private fun setViewText(id: Int, text: String) {
        (secondaryView?.findViewById<View>(id) as? AppCompatTextView)?.apply {
            // A missing view, or a view that is not an AppCompatTextView, is skipped silently.
            this.text = text
        }
    }

    /**
     * Combine text of [labelRes] and [buttonRes] 's text into a single [Spanned] by using
     * separate sizing and text style in the [Spanned].
     *
     * @param labelRes the resource id for the [String] to be used as the label, or -1 for none.
     * @param buttonRes the resource id for the [String] to be used as the action to click the button, or -1 for none.
     * @return [Spanned] that contains both the label and the click action.
     */
    private fun buildLabelSpan(@StringRes labelRes: Int, @StringRes buttonRes: Int): Spanned? =
        activityRef?.let { reference ->
            val context = reference.get()
            if (context != null) {
                // -1 stands for no text, so that part becomes an empty string; the unavailable
                // live label passes -1 as buttonRes.
                val labelText = if (labelRes == -1) "" else context.getString(labelRes)
                val buttonText = if (buttonRes == -1) "" else context.getString(buttonRes)

                // Returns null, which leaves the button text empty, when no activity is attached
                // or it was collected.
                buildCaptionSpan(labelText, buttonText, PopupStyleIds.label_text)
            } else {
                locatedLogger?.debug(message = { "WeakReference null." })
                null
            }
        }

    private fun buildCaptionSpan(first: String?, second: String?, firstSize: Int = PopupStyleIds.label_text): Spanned? =
        activityRef?.let { reference ->
            val context = reference.get()
            if (context != null) {
                // The first part uses the style passed as firstSize, and the second uses the
                // caption style and caption size. Either part may be null; the exit button passes
                // null for the second.
                context.buildSpannedText(first, second, firstSize, PopupStyleIds.caption_text, DimenIds.caption_text_size)
            } else {
                locatedLogger?.debug(message = { "WeakReference null." })
                null
            }
        }


    /**
     * Handle the click of share
     *
     * @param activity the activity.
     * @param text the text to be share.
     * @param view the view clicked.
     */
    private fun handleShareClick(activity: Activity, text: String, view: View) { TraceSection.onClickEnter(view); try { activity.startActivity(Intent().apply {
        // Sends the text as a plain-text share intent started directly from the given activity,
        // without a chooser.
        action = Intent.ACTION_SEND
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
    }) } finally { TraceSection.onClickExit() } }

    // region PreviewPanelView
    override fun attachActivity(activity: Activity) {
        // All view work here runs on the main thread. Any exception is logged as a panel init
        // error, and whatever was already set before the failure stays in place.
        runOnMainThread {
            try {
                // Stored first so that buildLabelSpan and buildCaptionSpan, which read the
                // activity through this reference, have a context while the buttons are labelled
                // below.
                activityRef = WeakReference(activity)
                // A spinner shown over the old activity goes with it and shows again over the new one.
                val wasLoading = loadingController?.isLoading() == true
                loadingController?.destroy()
                // Example: if the spinner was running over the previous activity, the new
                // controller starts loading at once; otherwise it starts idle.
                loadingController = ChipControllerFactory.create(activity).also { if (wasLoading) it.startLoading() }

                try {
                    // The old color is saved before the panel theme's color is applied, so hide
                    // can restore it. A failure here is ignored and does not stop the panel from
                    // showing.
                    savedStatusBarColor = activity.window.getStatusBarColor()
                    val uiContext = activity.themedContextFor(PopupStyleIds.preview_panel_theme)
                    activity.window.setStatusBarColor(uiContext.getColor(ColorIds.preview_status_bar_color))
                } catch (ignored: Exception) {
                    // noop
                }

                activity.themedLayoutInflater().also { inflater ->
                    panelView = (inflater.inflate(LayoutIds.mxo_preview_panel_layout, null) as? View)?.apply {
                        // UNSPECIFIED specs let the layout report its natural size. The measured
                        // height is then fixed into its layout params and used below to place the
                        // window.
                        val widthSpec = View.MeasureSpec.makeMeasureSpec(
                            0,
                            View.MeasureSpec.UNSPECIFIED
                        )

                        val heightSpec = View.MeasureSpec.makeMeasureSpec(
                            0,
                            View.MeasureSpec.UNSPECIFIED
                        )

                        measure(widthSpec, heightSpec)
                        FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                        ).also { lp ->
                            lp.height = measuredHeight
                            layoutParams = lp
                        }
                    }

                    // The overlay is inflated without a parent and is not measured here.
                    secondaryView = (inflater.inflate(LayoutIds.mxo_preview_panel_overlay, null) as? View)

                    // Each mode button gets a two-part label and the shared clickListener; the
                    // group's checked-change listener is wired separately below.
                    worksButton = panelView?.findViewById<TTFAppCompatRadioButton>(ViewIds.preview_panel_btn_works)?.apply {
                        text = buildLabelSpan(StringIds.th_in_the_works, StringIds.th_tap_to_preview)
                        setOnClickListener(clickListener)
                    }

                    launchpadButton = panelView?.findViewById<TTFAppCompatRadioButton>(ViewIds.preview_panel_btn_launchpad)?.apply {
                        text = buildLabelSpan(StringIds.th_launchpad, StringIds.th_tap_to_preview)
                        setOnClickListener(clickListener)
                    }

                    liveButton = panelView?.findViewById<TTFAppCompatRadioButton>(ViewIds.preview_panel_btn_live)?.apply {
                        text = buildLabelSpan(StringIds.th_live, StringIds.th_tap_to_preview)
                        setOnClickListener(clickListener)
                    }

                    // The settings button starts with the logging-disabled caption, which
                    // setEnabled later replaces; clicks go to onSettingsClicked under
                    // TraceSection.
                    panelView?.findViewById<TTFAppCompatButton>(ViewIds.preview_panel_close_btn)?.apply {
                        text = buildCaptionSpan(context.getString(StringIds.th_sdk_settings_label), context.getString(StringIds.th_logging_disabled))
                        setOnClickListener {
                            TraceSection.onClickEnter(it); try { callback?.onSettingsClicked() } finally { TraceSection.onClickExit() }
                        }
                    }

                    // The exit button only gets a caption here, in its own exit style with no
                    // second part.
                    panelView?.findViewById<AppCompatRadioButton>(ViewIds.preview_panel_btn_exit)?.apply {
                        isAllCaps = true
                        text = buildCaptionSpan(context.getString(StringIds.th_exit_preview), null, PopupStyleIds.exit_preview_text)
                    }

                    radioGroup = panelView?.findViewById<RadioGroup>(ViewIds.preview_panel_btn_group)?.apply {
                        setOnCheckedChangeListener(checkedListener)
                    }

                    // The width fills the parent, and the height wraps the content that was fixed
                    // from the measurement above.
                    panelWindow = PopupWindow(
                        panelView,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        isOutsideTouchable = true
                        isFocusable = true
                        // Only API 26 and below get an empty background drawable; newer versions
                        // keep the popup without one.
                        if (Build.VERSION.SDK_INT <= 26) {
                            setBackgroundDrawable(BitmapDrawable())
                        }
                        animationStyle = PopupStyleIds.preview_panel_animation
                        setOnDismissListener(dismissListener)
                    }

                    overlayWindow = PopupWindow(
                        secondaryView,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        isOutsideTouchable = false
                        isFocusable = false
                        animationStyle = PopupStyleIds.preview_overlay_animation
                    }

                    // Runs after both views exist, so the counts land in the overlay before it is
                    // shown.
                    updateInteractions()

                    val decorGroup = activity.getDecorGroup()
                    // Places the panel so that its bottom meets screenHeight. Example:
                    // screenHeight 2000 and a measured height of 300 give y 1700.
                    var offset = screenHeight - (panelView?.measuredHeight ?: 0)

                    // On API 24 only, the panel moves up a further 48dp. At a density of 3 that is
                    // 144 px, so the example above gives y 1556.
                    if (Build.VERSION.SDK_INT == 24) {
                        offset -= TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            48f,
                            panelView?.resources?.displayMetrics
                        ).toInt()
                    }

                    panelWindow?.showAtLocation(decorGroup, Gravity.NO_GRAVITY, 0, offset)

                    // The overlay goes at the y given through setMessageRes, independent of the
                    // panel's position.
                    overlayWindow?.showAtLocation(activity.getDecorGroup(), Gravity.NO_GRAVITY, 0, yOffset)
                }
            } catch (exception: Exception) {
                logger.error(PanelErrorType.PANEL_INIT_ERROR, exception)
            }
        }
    }

    /**
     * The url becomes the share text of the TID view, so tapping the TID shares it; a null url
     * removes the click listener.
     */
    override fun setTitle(url: String?) {
        runOnMainThread {
            try {
                // Get the most recent reference to the context
                val activityWeak = activityRef
                // Stays null unless the activity is alive and the TID view was found, because
                // setOnClickListener is only reached then; in every other case NULL_CONTEXT is
                // logged. A null url still counts as set.
                var listenerSet: Unit? = null
                if (activityWeak != null) {
                    val activity = activityWeak.get()
                    if (activity != null) {
                        val setActionListener = if (url != null) {
                            View.OnClickListener { view -> handleShareClick(activity, url, view) }
                        } else { null }
                        listenerSet = secondaryView
                            ?.findViewById<View>(ViewIds.preview_panel_overlay_tid_text_view)
                            ?.setOnClickListener(
                                setActionListener
                            )
                    } else {
                        locatedLogger?.debug(message = { "WeakReference null." })
                    }
                }
                if (listenerSet == null) {
                    logger.error(PanelErrorType.NULL_CONTEXT)
                }
            } catch (exception: Exception) {
                logger.error(PanelErrorType.SET_MONITOR_URL_ERROR, exception)
            }
        }
    }

    override fun setSubtitle(tid: String?) {
        runOnMainThread {
            try {
                // A null tid shows as the text null after the prefix, since the string template
                // prints it.
                setViewText(ViewIds.preview_panel_overlay_tid_text_view, "TID:  $tid")
            } catch (exception: Exception) {
                logger.error(PanelErrorType.SET_TID_ERROR, exception)
            }
        }
    }

    override fun setVisibleInformation(previewPanelVisibleInformation: PreviewPanelVisibleInformation) {
        runOnMainThread {
            try {
                // The in-the-works button follows the flag both ways, while launchpad and live are
                // only disabled here; showAttributes and showCustomerInfo enable them again.
                worksButton?.isEnabled = previewPanelVisibleInformation.enableInTheWorks

                if (!previewPanelVisibleInformation.enableLaunchPad) {
                    launchpadButton?.isEnabled = false

                    launchpadButton?.setText(buildLabelSpan(StringIds.th_launchpad, StringIds.th_launchpad_unavailable))
                }

                if (!previewPanelVisibleInformation.enableLive) {
                    liveButton?.isEnabled = false

                    // -1 leaves the second part empty, so the live button shows only its
                    // unavailable label.
                    liveButton?.setText(buildLabelSpan(StringIds.th_live_unavailable, -1))
                }
            } catch (exception: Exception) {
                logger.error(PanelErrorType.SET_VISIBLE_INFO_ERROR, exception)
            }
        }
    }

    override fun showPreview(sdkMode: SdkMode) {
        runOnMainThread {
            try {
                // Any other mode returns before touching the views, leaving the checked button and
                // the overlay as they were.
                val button = when (sdkMode) {
                    SdkMode.PREVIEW_WORKS -> worksButton
                    SdkMode.PREVIEW_LAUNCHPAD -> launchpadButton
                    SdkMode.PREVIEW_LIVE -> liveButton
                    else -> {
                        return@runOnMainThread
                    }
                }

                // The group listener is removed while the button is checked in code, so the
                // presenter is not told of a selection it made itself, and then restored.
                radioGroup?.setOnCheckedChangeListener(null)
                button?.isChecked = true
                radioGroup?.setOnCheckedChangeListener(checkedListener)

                // Only the in-the-works mode shows the launchpad divider and the details section
                // of the overlay.
                val visibility = if (sdkMode == SdkMode.PREVIEW_WORKS) View.VISIBLE else View.GONE
                secondaryView?.findViewById<View>(ViewIds.preview_panel_btn_launchpad_divider)?.visibility = visibility
                secondaryView?.findViewById<View>(ViewIds.preview_panel_overlay_details)?.visibility = visibility
            } catch (exception: Exception) {
                logger.error(PanelErrorType.SET_MODE_ERROR, exception)
            }
        }
    }

    override fun setLiveMode(live: Boolean, act: Activity?) {
        runOnMainThread {
            try {
                // Compared by identity with the attached activity to decide whether the current
                // spinner belongs to act.
                val prevActivity = activityRef

                // Example: going live on the attached activity reuses its spinner and starts it,
                // while going live on another activity first replaces the spinner with one bound
                // to that activity.
                if (live && act != null) {
                    if (act != prevActivity?.get()) {
                        loadingController?.destroy()
                        loadingController = ChipControllerFactory.create(act)
                    }

                    loadingController?.startLoading()
                } else {
                    // When not live, or when act is null, a spinner bound to a different activity
                    // is destroyed and dropped here. A spinner bound to the attached activity is
                    // destroyed by the next line, and the field still holds it.
                    if (act != prevActivity?.get()) {
                        loadingController?.destroy()
                        loadingController = null
                    }
                    loadingController?.destroy()
                }
            } catch (exception: Exception) {
                logger.error(PanelErrorType.SHOW_LOADING_ERROR, exception)
            }
        }
    }

    /**
     * Only stored; it is read by the next attachActivity, so calling this after the panel is shown
     * does not move it.
     */
    override fun setStatusRes(status: Int) {
        screenHeight = status
    }

    /**
     * Like setStatusRes, this is only stored for the next attachActivity, here as the overlay's y
     * position.
     */
    override fun setMessageRes(message: Int) {
        yOffset = message
    }

    /**
     * Runs without a try, unlike most other view setters, and does nothing when the panel is not
     * attached; it also deselects the button.
     */
    override fun setEnabled(logEnabled: Boolean) {
        runOnMainThread {
            panelView?.findViewById<TTFAppCompatButton>(ViewIds.preview_panel_close_btn)?.apply {
                val btnText = if (logEnabled) context.getString(StringIds.th_logging_enabled) else context.getString(StringIds.th_logging_disabled)
                text = buildCaptionSpan(context.getString(StringIds.th_sdk_settings_label), btnText)
                isSelected = false
            }
        }
    }

    override fun hide() {
        runOnMainThread {
            try {
                // The color is restored only if attachActivity saved one and the activity is still
                // alive. Any failure here is swallowed, so the windows are still dismissed.
                if (savedStatusBarColor != Int.MIN_VALUE) {
                    val activity = activityRef?.get()
                    if (activity != null) {
                        activity.window.setStatusBarColor(savedStatusBarColor)
                    } else {
                        locatedLogger?.debug(message = { "WeakReference null." })
                    }
                }
            } catch (ignored: Throwable) {
                // noop
            }

            try {
                // Dismissing panelWindow also runs dismissListener, so the presenter's dismiss is
                // called from here.
                panelWindow?.dismiss()
                overlayWindow?.dismiss()
            } catch (exception: Exception) {
                logger.error(PanelErrorType.HIDE_ERROR, exception)
            } finally {
                // Cleared in finally even if dismissal throws, so later setters find no views and
                // do nothing until the next attachActivity; callback and loadingController are
                // kept.
                panelView = null
                secondaryView = null
                worksButton = null
                launchpadButton = null
                liveButton = null
                panelWindow = null
                overlayWindow = null
                radioGroup = null
                activityRef = null
            }
        }
    }

    override fun showAttributes(tagsCount: InlineText?, actionsCount: String?) {
        runOnMainThread {
            try {
                // The let yields Unit when the text was set and null when the activity was
                // collected. The elvis therefore logs NULL_CONTEXT both for a missing reference
                // and for a collected activity.
                activityRef?.let { reference ->
                    val context = reference.get()
                    if (context != null) {
                        launchpadButton?.run {
                            setActiveStyle(true)
                            // A null tagsCount or actionsCount shows as the text null in the
                            // label.
                            text = buildCaptionSpan(
                                "${context.getString(StringIds.th_launchpad)}  ${tagsCount?.toDisplayText()}",
                                "${context.getString(StringIds.th_launchpad_details)} $actionsCount",
                                PopupStyleIds.label_text
                            )
                            isEnabled = true
                        }
                        Unit
                    } else {
                        locatedLogger?.debug(message = { "WeakReference null." })
                        null
                    }
                } ?: logger.error(PanelErrorType.NULL_CONTEXT)
            } catch (exception: Exception) {
                logger.error(PanelErrorType.SET_LAUNCHPAD_ERROR, exception)
            }
        }
    }

    override fun showCustomerInfo(customerId: InlineText?, caption: String?) {
        runOnMainThread {
            try {
                // Unlike in showAttributes, the let's value here is the result of liveButton?.run,
                // so a missing live button is also logged as NULL_CONTEXT.
                activityRef?.let { reference ->
                    val context = reference.get()
                    if (context != null) {
                        liveButton?.run {
                            text = buildCaptionSpan(
                                "${context.getString(StringIds.th_live)} ${customerId?.toDisplayText()}",
                                "${context.getString(StringIds.th_live_details)} $caption",
                                PopupStyleIds.label_text
                            )
                            isEnabled = true
                        }
                    } else {
                        locatedLogger?.debug(message = { "WeakReference null." })
                        null
                    }
                } ?: logger.error(PanelErrorType.NULL_CONTEXT)
            } catch (exception: Exception) {
                logger.error(PanelErrorType.SET_LIVE_ERROR, exception)
            }
        }
    }

    /**
     * The presenter is detached and the spinner destroyed before hide. The finally clears both
     * references even if one of these calls throws, so no later listener reaches the presenter.
     */
    override fun destroy() {
        try {
            callback?.detach()
            loadingController?.destroy()
            hide()
        } catch (exception: Exception) {
            logger.error(PanelErrorType.DESTROY_ERROR, exception)
        } finally {
            callback = null
            loadingController = null
        }
    }
    // endregion PreviewPanelView
}
