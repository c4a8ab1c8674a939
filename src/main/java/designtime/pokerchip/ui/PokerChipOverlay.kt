/*
 * Puts a small draggable chip on screen as a system overlay window above the current activity,
 * styles it by SDK mode, and reports taps and long presses to an OverlayPresenter. The presenter
 * drives it through the OverlayView calls. attachActivity rebases the context and calls showError,
 * which builds the chip view, its FrameLayout container and the window layout params and adds the
 * window. showContent restyles the chip, showLoading removes the window and drops the per-activity
 * references, and destroy tears everything down. Touches on the chip move the window through
 * ChipDragListener and moveWindow. Touches on the container margin around the chip are shifted
 * into screen coordinates and handed to the activity's window. The last mode outlives showLoading,
 * so a later showError restyles the rebuilt chip the same way.
 */
package designtime.pokerchip.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.MutableContextWrapper
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.PorterDuff
import android.os.Build
import android.provider.Settings
import android.util.TypedValue
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import activitylifecycle.windowManagerSelector
import app.config.SdkMode
import app.config.designTimeModes
import app.config.previewModes
import app.designtime.interaction.BoolResources
import app.designtime.interaction.CaptureStrings
import app.designtime.interaction.ColorResources
import app.designtime.interaction.DimenResources
import app.designtime.interaction.DrawableResources
import app.designtime.interaction.IdResources
import app.diagnostics.ChipErrorType
import app.loading.ChipController
import app.loading.ChipControllerFactory
import app.logging2.Logger2
import app.resources.themedContextFor
import app.state.PokerchipSelectors
import app.store.MapState
import app.store.Store
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import com.zalbetia.mxo.internal.ui.views.TTFAppCompatTextView
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

/**
 * The presenter is held in a var so destroy can drop it. The presenter is also the target of every
 * tap and long-press callback.
 */
internal class PokerChipOverlay(
    private var listener: OverlayPresenter?,
) : OverlayView {
    /**
     * Held weakly so the overlay does not keep a finished activity alive. Every entry point checks
     * get() and only logs a warning when the activity is gone.
     */
    private var activityRef: WeakReference<Activity>? = null
    /**
     * Reused across activities by swapping its base context in attachActivity. It is replaced by a
     * fresh themed wrapper once showLoading has cleared it.
     */
    private var contextWrapper: MutableContextWrapper? = null
    private var chipView: TTFAppCompatTextView? = null
    private var container: FrameLayout? = null
    private var layoutParams: WindowManager.LayoutParams? = null
    /**
     * Display size in pixels, set in setupWindow. It bounds drags in moveWindow and places the
     * window in createLayoutParams.
     */
    private var screenSize: Point? = null
    /**
     * Last touch position as an integer percentage of the screen, written on each down and move
     * event.
     */
    private var widthPercent = 0
    private var heightPercent = 0
    /**
     * Backing field for _controller. Read or write it only through that property, so that access
     * is locked.
     */
    private var controller: ChipController? = null
    /**
     * Last mode passed to showContent. showError re-applies it after rebuilding the window, and
     * showContent compares against it to decide whether to animate.
     */
    private var mode: SdkMode? = null
    /**
     * Set once showError has built or attached the window, and cleared by showLoading.
     * attachActivity uses it to tear down the old window before switching activities.
     */
    private var attachRequested: Boolean = false

    /**
     * Resolved once at construction and falls back to Logger2.DEFAULT when no service locator or
     * logger is registered.
     */
    private val logger: Logger2 = ServiceLocator.getInstance()
        ?.let { sl ->
            (sl.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2)
                ?: Logger2.DEFAULT
        } ?: Logger2.DEFAULT

    init {
        try {
            // Registers this overlay with the presenter. A failure is reported as INIT_ERROR
            // instead of aborting construction.
            listener?.attach(this)
        } catch (e: Exception) {
            val logger = ServiceLocator.getInstance()
                ?.let { sl ->
                    (sl.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2)
                        ?: Logger2.DEFAULT
                } ?: Logger2.DEFAULT
            logger.report(ChipErrorType.INIT_ERROR, e)
        }
    }

    /**
     * Each read and each write of the controller is locked on the overlay instance. A read
     * followed by a write, as in setLoading, is two separate locked steps.
     */
    private var _controller: ChipController?
        get() = synchronized(this) {
            controller
        }
        set(value) {
            synchronized(this) {
                controller = value
            }
        }

    /**
     * Moves the window by a drag delta, but only along an axis where the chip stays on screen.
     * Defaults of 1 keep the padding math defined before the views exist.
     */
    private fun moveWindow(deltaX: Float, deltaY: Float) {
        val childW = chipView?.width ?: 1
        val childH = chipView?.height ?: 1
        val w = container?.width ?: 1
        val h = container?.height ?: 1
        // hPad and vPad are half the spare space around the centred chip, rounded up. For example,
        // a container 90 wide with a chip 60 wide gives (30 + 1) shr 1 = 15.
        val hPad = (w - childW + 1) shr 1
        val vPad = (h - childH + 1) shr 1

        val originLeft = layoutParams?.x ?: 0
        val originTop = layoutParams?.y ?: 0

        var newX = originLeft + deltaX
        var newY = originTop + deltaY

        // A move that would leave the screen keeps the previous position
        val isOutsideLeft = (newX + hPad) < 0
        val isOutsideRight = (newX + w - hPad) > (screenSize?.x ?: 0)
        val isOutsideTop = (newY + vPad) < 0
        val isOutsideBottom = (newY + h - vPad) > (screenSize?.y ?: 0)

        if (isOutsideLeft) {
            newX = originLeft.toFloat()
        }
        if (isOutsideTop) {
            newY = originTop.toFloat()
        }
        if (isOutsideRight) {
            newX = originLeft.toFloat()
        }
        if (isOutsideBottom) {
            newY = originTop.toFloat()
        }

        // The window manager comes from a selector over the shared store state, not from the
        // activity. A missing store falls back to Store.DEFAULT.
        val store = ServiceLocator.getInstance()
            ?.let { sl ->
                (sl.locate(ServiceLocatorKeyState.STORE) as? Store<MapState>)
                    ?: Store.DEFAULT
            } ?: Store.DEFAULT
        val wm = windowManagerSelector(store.state)
        // Adding 0.5 before toInt rounds positive coordinates to the nearest pixel rather than
        // truncating them.
        layoutParams?.y = (newY + 0.5).toInt()
        layoutParams?.x = (newX + 0.5).toInt()
        if (wm != null) {
            wm.updateViewLayout(container, layoutParams)
        } else {
            logger.error { "Could not update pokerchip window layout!" }
        }
    }

    // Poker chip style ----

    private fun applyChipStyle(sdkMode: SdkMode) {
        // Throws when no context wrapper is set. showContent catches this and reports it as
        // TRANSITION_ERROR.
        val r = requireNotNull(contextWrapper?.resources)
        val isTextCentered = r.getBoolean(BoolResources.TEXT_CENTERED)
        val pLeft = r.getDimension(DimenResources.PADDING_LEFT).roundToInt()
        val pRight = r.getDimension(DimenResources.PADDING_RIGHT).roundToInt()
        val pTop = r.getDimension(DimenResources.PADDING_TOP).roundToInt()
        val pBottom = r.getDimension(DimenResources.PADDING_BOTTOM).roundToInt()

        val gravity: Int
        val text: CharSequence
        val textColor: Int
        val bgColor: Int
        val textSize: Float

        // Design-time-on and every unlisted mode use the brand icon and may left-align the text
        // with padding. The three preview modes each use their own icon and size, share the
        // preview colours and are always centred.
        when (sdkMode) {
            SdkMode.DESIGN_TIME_ON -> {
                text = r.getText(CaptureStrings.BRAND_ICON)
                textColor = r.getColor(ColorResources.DESIGN_TIME_ON_TEXT)
                bgColor = r.getColor(ColorResources.DESIGN_TIME_ON_BG)
                textSize = r.getDimension(DimenResources.ICON_TEXT_SIZE)
                gravity = if (isTextCentered) Gravity.CENTER else Gravity.CENTER_VERTICAL
            }
            SdkMode.PREVIEW_WORKS -> {
                text = r.getText(CaptureStrings.FLASK_ICON)
                textColor = r.getColor(ColorResources.PREVIEW_TEXT)
                bgColor = r.getColor(ColorResources.PREVIEW_BG)
                textSize = r.getDimension(DimenResources.FLASK_ICON_TEXT_SIZE)
                gravity = Gravity.CENTER
            }
            SdkMode.PREVIEW_LAUNCHPAD -> {
                text = r.getText(CaptureStrings.ROCKET_ICON)
                textColor = r.getColor(ColorResources.PREVIEW_TEXT)
                bgColor = r.getColor(ColorResources.PREVIEW_BG)
                textSize = r.getDimension(DimenResources.ROCKET_ICON_TEXT_SIZE)
                gravity = Gravity.CENTER
            }
            SdkMode.PREVIEW_LIVE -> {
                text = r.getText(CaptureStrings.CLOUD_ICON)
                textColor = r.getColor(ColorResources.PREVIEW_TEXT)
                bgColor = r.getColor(ColorResources.PREVIEW_BG)
                textSize = r.getDimension(DimenResources.CLOUD_ICON_TEXT_SIZE)
                gravity = Gravity.CENTER
            }
            else -> {
                text = r.getText(CaptureStrings.BRAND_ICON)
                textColor = r.getColor(ColorResources.OFF_TEXT)
                bgColor = r.getColor(ColorResources.OFF_BG)
                textSize = r.getDimension(DimenResources.ICON_TEXT_SIZE)
                gravity = if (isTextCentered) Gravity.CENTER else Gravity.CENTER_VERTICAL
            }
        }
        chipView?.let { v ->
            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            v.text = text
            v.setTextColor(textColor)
            v.gravity = gravity
            // Padding is applied only when the text is not centred. Centred text gets zero padding
            // so the icon sits in the middle of the chip.
            if (gravity == Gravity.CENTER_VERTICAL) {
                v.setPadding(pLeft, pTop, pRight, pBottom)
            } else {
                v.setPadding(0, 0, 0, 0)
            }
            // SRC_IN makes the mode colour replace the drawable's colours while keeping its alpha
            // shape, so one background resource serves every mode.
            val wrappedBg = DrawableCompat.wrap(r.getDrawable(DrawableResources.CHIP_BACKGROUND))
            wrappedBg.setColorFilter(bgColor, PorterDuff.Mode.SRC_IN)
            v.background = wrappedBg
            // The tag records the applied mode's tag on the view itself.
            v.tag = sdkMode.tag
        }
    }

    /**
     * Integer division truncates. For example, x 540 on a 1080-wide screen gives 50. Without a
     * screen size the divisor is 1, so the value is 100 times the pixel position.
     */
    private fun updateScreenPercent(px: Int, py: Int) {
        widthPercent = (100 * px / (screenSize?.x ?: 1))
        heightPercent = (100 * py / (screenSize?.y ?: 1))
    }

    // Poker chip setup ----

    private fun createLayoutParams(
        child: View,
        container: View,
        activity: Activity,
    ): WindowManager.LayoutParams {
        // Measuring with UNSPECIFIED gives the chip's natural content size before it is laid out.
        // That size drives the window size.
        val unspecifiedSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        child.measure(unspecifiedSpec, unspecifiedSpec)
        val childHeight = child.measuredHeight
        val childWidth = child.measuredWidth
        // The window is 1.5 times the chip in each direction, rounded. A 40 by 40 chip gives a 60
        // by 60 window with hPad (20 + 1) shr 1 = 10.
        val w = (childWidth * 1.5f + 0.5f).toInt()
        val h = (childHeight * 1.5f + 0.5f).toInt()
        val hPad = (w - childWidth + 1) shr 1
        val ancient: Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.O
        // Before Android O the overlay uses the older system alert window type. From O on, only
        // the application overlay type is accepted for this purpose.
        val displayType: Int = if (ancient) {
            @Suppress("DEPRECATION")
            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        } else {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        }
        // NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it.
        // NOT_FOCUSABLE keeps key input with the activity, and LAYOUT_NO_LIMITS allows positions
        // past the screen edges.
        val layoutParams = WindowManager.LayoutParams(
            w,
            h,
            displayType,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            PixelFormat.TRANSLUCENT,
        )
        // Anchoring at the top-left makes x and y plain offsets from the screen's top-left corner.
        // moveWindow relies on that.
        layoutParams.gravity = Gravity.TOP or Gravity.LEFT
        // With the 60-wide example, x = screen width - 53, so the chip's visible right edge sits 3
        // px inside the screen's right edge. y starts one chip height below the top.
        layoutParams.x = (screenSize?.x ?: 0) - (w - hPad + 3)
        layoutParams.y = childHeight
        val store = ServiceLocator.getInstance()
            ?.let { sl ->
                (sl.locate(ServiceLocatorKeyState.STORE) as? Store<MapState>)
                    ?: Store.DEFAULT
            } ?: Store.DEFAULT
        val wm = windowManagerSelector(store.state)
        try {
            // Android 8.0 skips the overlay permission check
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O && !Settings.canDrawOverlays(activity)) {
                val flagStore = ServiceLocator.getInstance()
                    ?.let { sl ->
                        (sl.locate(ServiceLocatorKeyState.STORE) as? Store<MapState>)
                            ?: Store.DEFAULT
                    } ?: Store.DEFAULT
                // Without overlay permission nothing is added. The presenter is told to hide
                // unless the store says a permission request is already under way.
                val overlayFlag = PokerchipSelectors.requestingPermissions(flagStore.state)
                if (overlayFlag != true) {
                    listener?.onHide()
                }
            } else if (wm != null) {
                // Adding the view shows the overlay. On Android O this is attempted without
                // checking the permission first.
                wm.addView(container, layoutParams)
            }
        } catch (e: Exception) {
            // A failed add is reported, and any partly attached container is removed at once. The
            // params are still returned so callers keep a usable layout.
            logger.report(ChipErrorType.ATTACH_TO_WINDOW_ERROR, e)
            if (wm != null) {
                try {
                    wm.removeViewImmediate(container)
                } catch (e: Exception) {
                    logger.report(ChipErrorType.DETACH_FROM_WINDOW_ERROR_REMOVE_IMMEDIATELY, e)
                }
            }
        }
        return layoutParams
    }

    /**
     * Drives the drag and forwards taps to the presenter. Gestures are checked first, and only
     * events the detector does not consume are treated as drag steps.
     */
    private class ChipDragListener(
        activity: Activity,
        private val overlay: PokerChipOverlay
    ) : View.OnTouchListener {

        /**
         * Raw screen positions of the previous event. Each move uses them to produce an
         * incremental delta.
         */
        private var lastRawX = 0f
        private var lastRawY = 0f

        /**
         * Integer screen position of the touch-down. It is used only to update the screen
         * percentage.
         */
        private var downX = 0
        private var downY = 0

        private val gestureListener = ChipGestureListener(overlay)

        private val gestureDetector = GestureDetector(
            activity,
            gestureListener
        )

        override fun onTouch(view: View?, event: MotionEvent?): Boolean {
            if (event == null) {
                return false
            }
            // The detector consumes the up event of a single tap, so taps never reach the drag
            // code. Scrolls are not consumed, so move events fall through.
            if (gestureDetector.onTouchEvent(event)) {
                return true
            }
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.rawX.toInt()
                    downY = event.rawY.toInt()
                    recordScreenPercent(overlay, downX, downY)
                    lastRawX = event.rawX
                    lastRawY = event.rawY
                    // Returning false lets the chip's own touch handling run. Because a click
                    // listener was set, the chip stays clickable and keeps receiving the move
                    // events of the gesture.
                    return false
                }
                MotionEvent.ACTION_MOVE -> {
                    val curX = event.rawX.toInt()
                    val curY = event.rawY.toInt()
                    recordScreenPercent(overlay, curX, curY)
                    // Deltas are taken from the previous event, not from the down point, so each
                    // move shifts the window by only the latest step.
                    val deltaX = event.rawX - lastRawX
                    val deltaY = event.rawY - lastRawY
                    lastRawX = event.rawX
                    lastRawY = event.rawY
                    dragWindow(overlay, deltaX, deltaY)
                    return true
                }
                else -> return false
            }
        }

        private class ChipGestureListener(
            private val overlay: PokerChipOverlay
        ) : GestureDetector.SimpleOnGestureListener() {

            /**
             * A single tap asks the presenter to show its content.
             */
            override fun onSingleTapUp(event: MotionEvent): Boolean {
                getListener(overlay)?.onShow()
                return true
            }

            /**
             * A long press asks the presenter to dismiss the chip.
             */
            override fun onLongPress(event: MotionEvent) {
                getListener(overlay)?.onDismiss()
            }
        }
    }

    /**
     * Small helpers through which the nested listeners and the container's touch lambdas reach the
     * overlay instance's private state.
     */
    private companion object {
        private fun getListener(instance: PokerChipOverlay): OverlayPresenter? = instance.listener
        private fun recordScreenPercent(instance: PokerChipOverlay, px: Int, py: Int) = instance.updateScreenPercent(px, py)
        private fun dragWindow(instance: PokerChipOverlay, deltaX: Float, deltaY: Float) = instance.moveWindow(deltaX, deltaY)

        /**
         * Handles touches that land on the container margin rather than on the chip. It shifts the
         * event by the container's screen position, which mutates the event in place, and passes
         * it to the activity's window so the app beneath still gets it. It returns false in every
         * case.
         */
        private fun dispatchTouch(instance: PokerChipOverlay, view: View, event: MotionEvent): Boolean {
            val offsetXY = IntArray(2)
            view.getLocationOnScreen(offsetXY)
            event.offsetLocation(offsetXY[0].toFloat(), offsetXY[1].toFloat())
            // Relocate coordinate system to activity
            val ref = instance.activityRef
            if (ref != null) {
                val activity = ref.get()
                if (activity != null) {
                    activity.window.superDispatchTouchEvent(event)
                } else {
                    val logger = ServiceLocator.getInstance()
                        ?.let { sl ->
                            (sl.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2)
                                ?: Logger2.DEFAULT
                        }
                    logger?.warn { "WeakReference null." }
                }
            }
            return false
        }

        /**
         * Does the same as dispatchTouch for generic motion events such as hover or scroll,
         * forwarding them to the activity window.
         */
        private fun dispatchGenericMotion(instance: PokerChipOverlay, view: View, event: MotionEvent): Boolean {
            val offsetXY = IntArray(2)
            view.getLocationOnScreen(offsetXY)
            event.offsetLocation(offsetXY[0].toFloat(), offsetXY[1].toFloat())
            // Relocate coordinate system to activity
            val ref = instance.activityRef
            if (ref != null) {
                val activity = ref.get()
                if (activity != null) {
                    activity.window.superDispatchGenericMotionEvent(event)
                } else {
                    val logger = ServiceLocator.getInstance()
                        ?.let { sl ->
                            (sl.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2)
                                ?: Logger2.DEFAULT
                        }
                    logger?.warn { "WeakReference null." }
                }
            }
            return false
        }
    }

    /**
     * Pulses the chip. set1 scales both axes to 1.5, then set2 scales them back to 1.0, each with
     * default durations.
     */
    @SuppressLint("ObjectAnimatorBinding")
    private fun animateScale() {
        val set1 = AnimatorSet()
        val set2 = AnimatorSet()
        val set3 = AnimatorSet()
        val w0 = ObjectAnimator.ofFloat(chipView, "scaleY", 1.5f)
        val w1 = ObjectAnimator.ofFloat(chipView, "scaleX", 1.5f)
        val w2 = ObjectAnimator.ofFloat(chipView, "scaleY", 1.0f)
        val w3 = ObjectAnimator.ofFloat(chipView, "scaleX", 1.0f)
        set1.play(w0).with(w1)
        set2.play(w2).with(w3)
        // Sequencing set2 after set1 makes the shrink start only once the grow has finished.
        set3.play(set2).after(set1)
        set3.start()
    }

    /**
     * Builds the chip in the off style, matching applyChipStyle's fallback branch, and wires the
     * drag and tap listener.
     */
    private fun createChipView(
        activity: Activity,
        contextWrapper: MutableContextWrapper,
    ): TTFAppCompatTextView {
        val chipView = TTFAppCompatTextView(contextWrapper)
        val r = contextWrapper.resources
        chipView.id = IdResources.POKERCHIP_VIEW_ID
        chipView.tag = SdkMode.DESIGN_TIME_OFF
        chipView.text = r.getText(CaptureStrings.BRAND_ICON)
        chipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(DimenResources.ICON_TEXT_SIZE))
        val gravity = if (r.getBoolean(BoolResources.TEXT_CENTERED)) {
            Gravity.CENTER
        } else {
            Gravity.CENTER_VERTICAL
        }
        chipView.gravity = gravity
        chipView.setPadding(
            r.getDimension(DimenResources.PADDING_LEFT).roundToInt(),
            r.getDimension(DimenResources.PADDING_TOP).roundToInt(),
            r.getDimension(DimenResources.PADDING_RIGHT).roundToInt(),
            r.getDimension(DimenResources.PADDING_BOTTOM).roundToInt(),
        )
        val wrappedBg = DrawableCompat.wrap(r.getDrawable(DrawableResources.CHIP_BACKGROUND))
        wrappedBg.setColorFilter(r.getColor(ColorResources.OFF_BG), PorterDuff.Mode.SRC_IN)
        chipView.background = wrappedBg
        chipView.setTextColor(r.getColor(ColorResources.OFF_TEXT))
        // Setting even a null click listener marks the view clickable, which keeps the touch
        // stream coming to the drag listener.
        chipView.setOnClickListener(null) // using taps on the view
        val chipTouchListener = createTouchListener(activity)
        chipView.setOnTouchListener(chipTouchListener)
        return chipView
    }

    private fun createTouchListener(activity: Activity): View.OnTouchListener {
        return ChipDragListener(
            activity,
            this
        )
    }

    /**
     * Wraps the chip at a fixed resource size, centred in a container that fills the overlay
     * window. The container itself is neither clickable nor focusable.
     */
    private fun createContainer(
        chipView: View,
        contextWrapper: MutableContextWrapper,
    ): FrameLayout {
        val res = FrameLayout(contextWrapper)
        res.isClickable = false
        res.isFocusable = false
        val r = contextWrapper.resources
        val width = r.getDimensionPixelSize(DimenResources.CHIP_WIDTH)
        val height = r.getDimensionPixelSize(DimenResources.CHIP_HEIGHT)
        res.addView(chipView, FrameLayout.LayoutParams(width, height, Gravity.CENTER))
        val overlay = this
        // Touches the chip does not consume reach this listener and are passed through to the
        // activity.
        res.setOnTouchListener { view, event -> dispatchTouch(overlay, view, event) }
        res.setOnGenericMotionListener { view, event -> dispatchGenericMotion(overlay, view, event) }
        return res
    }

    /**
     * Order matters here. screenSize must be set before createLayoutParams positions the window,
     * and the chip must exist before the container that holds it.
     */
    private fun setupWindow(activity: Activity) {
        val point = Point()
        // Before Android R the display size is read from the default display. From R on, the
        // current window metrics bounds are used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay.getSize(point)
        } else {
            val dim = activity.windowManager.currentWindowMetrics.bounds
            point.set(dim.width(), dim.height())
        }
        screenSize = point
        val contextWrapper = requireNotNull(contextWrapper)
        val chipView = createChipView(activity, contextWrapper)
        this.chipView = chipView
        val contextWrapper2 = requireNotNull(this.contextWrapper)
        val container = createContainer(chipView, contextWrapper2)
        this.container = container
        // This call also adds the container to the window manager when overlay permission allows
        // it.
        val p = createLayoutParams(
            requireNotNull(this.chipView),
            container,
            activity,
        )
        this.layoutParams = p
    }

    // OverlayView -----------------------------------------

    override fun showContent(sdkMode: SdkMode) {
        // Does nothing while no activity is attached. Failures, including a missing context
        // wrapper, are reported as TRANSITION_ERROR.
        try {
            val ref = activityRef
            if (ref != null) {
                val activity = ref.get()
                if (activity != null) {
                    val prev = mode
                    this.mode = sdkMode
                    applyChipStyle(sdkMode)
                    // Animates only when switching between a design-time mode and a preview mode
                    // in either direction. The first call has no previous mode and does not
                    // animate.
                    if (prev != null) {
                        if (designTimeModes.contains(prev) &&
                            previewModes.contains(sdkMode)
                        ) {
                            animateScale()
                        } else if (previewModes.contains(prev) &&
                            designTimeModes.contains(sdkMode)
                        ) {
                            animateScale()
                        }
                    }
                } else {
                    val logger = ServiceLocator.getInstance()
                        ?.let { sl ->
                            (sl.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2)
                                ?: Logger2.DEFAULT
                        }
                    logger?.warn { "WeakReference null." }
                }
            }
        } catch (e: Exception) {
            logger.report(ChipErrorType.TRANSITION_ERROR, e)
        }
    }

    /**
     * Detaches the overlay and drops the activity-bound references. The listener, mode, layout
     * params and screen size are kept, so a later showError can rebuild the window.
     */
    override fun showLoading() {
        this.attachRequested = false
        try {
            // Removal is attempted only when the container is attached to a window, so a
            // never-added container is skipped.
            val hasAttachedToWindow = container?.let { ViewCompat.isAttachedToWindow(it) } ?: false
            if (hasAttachedToWindow) {
                val activity = activityRef?.get()
                if (activity != null) {
                    val wm = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    wm.removeView(container)
                } else {
                    val logger = ServiceLocator.getInstance()
                        ?.let { sl ->
                            (sl.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2)
                                ?: Logger2.DEFAULT
                        }
                    logger?.warn { "WeakReference null." }
                }
            }
            // Any running controller is destroyed together with the window.
            _controller?.destroy()
        } catch (e: Exception) {
            logger.report(ChipErrorType.DETACH_FROM_WINDOW_ERROR_REMOVE, e)
            // Fallback removal uses the store-selected window manager and removeViewImmediate. A
            // second failure is reported separately.
            try {
                val store = ServiceLocator.getInstance()
                    ?.let { sl ->
                        (sl.locate(ServiceLocatorKeyState.STORE) as? Store<MapState>)
                            ?: Store.DEFAULT
                    } ?: Store.DEFAULT
                val wm = windowManagerSelector(store.state)
                if (wm != null) {
                    wm.removeViewImmediate(container)
                }
            } catch (e: Exception) {
                logger.report(ChipErrorType.DETACH_FROM_WINDOW_ERROR_REMOVE_IMMEDIATELY, e)
            }
        } finally {
            // These fields are cleared even when removal fails, so stale views are never reused.
            _controller = null
            this.container = null
            this.chipView = null
            this.activityRef = null
            this.contextWrapper = null
        }
    }

    /**
     * Builds or re-adds the overlay for the attached activity. Without a container, it builds
     * everything and re-applies the last mode. With a detached container, it recreates the params,
     * which re-adds the window. An attached container is left as is.
     */
    override fun showError() {
        try {
            val activity = activityRef?.get()
            if (activity != null) {
                val container = this.container
                if (container == null) {
                    setupWindow(activity)
                    mode?.let { showContent(it) }
                } else {
                    val assertion = ViewCompat.isAttachedToWindow(container)
                    if (assertion.not()) {
                        val p = createLayoutParams(
                            requireNotNull(this.chipView),
                            container,
                            activity
                        )
                        this.layoutParams = p
                    }
                }
                // Set even when the add was skipped for lack of permission, which tells
                // attachActivity that a teardown is due.
                this.attachRequested = true
            } else {
                val logger = ServiceLocator.getInstance()
                    ?.let { sl ->
                        (sl.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2)
                            ?: Logger2.DEFAULT
                    }
                logger?.warn { "WeakReference null." }
            }
        } catch (e: Exception) {
            logger.report(ChipErrorType.ATTACH_TO_WINDOW_ERROR, e)
        }
    }

    /**
     * true reuses the current controller or creates one for the live activity, then starts it.
     * false destroys and clears the controller. Without an activity and without a controller,
     * nothing starts.
     */
    override fun setLoading(flag: Boolean) {
        try {
            if (flag) {
                var c = _controller
                if (c == null) {
                    val activity = activityRef?.get()
                    if (activity != null) {
                        c = ChipControllerFactory.create(activity)
                    } else {
                        val logger = ServiceLocator.getInstance()
                            ?.let { sl ->
                                (sl.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2)
                                    ?: Logger2.DEFAULT
                            }
                        logger?.warn { "WeakReference null." }
                    }
                }
                this._controller = c
                this._controller?.startLoading()
            } else {
                this._controller?.destroy()
                this._controller = null
            }
        } catch (e: Exception) {
            logger.report(ChipErrorType.LOADING_ERROR, e)
        }
    }

    /**
     * Full teardown. It releases the presenter, stops the controller and detaches the window
     * through showLoading. The finally block also drops the listener and screen size, which
     * showLoading keeps.
     */
    override fun destroy() {
        try {
            listener?.release()
            _controller?.destroy()
            this.showLoading() // aka destroy
        } catch (e: Exception) {
            logger.report(ChipErrorType.DESTROY_ERROR, e)
        } finally {
            _controller = null
            this.chipView = null
            this.container = null
            this.listener = null
            this.activityRef = null
            this.contextWrapper = null
            this.screenSize = null
        }
    }

    override fun setVisible(visible: Boolean) {
        try {
            val ref = activityRef
            if (ref != null) {
                val activity = ref.get()
                if (activity != null) {
                    val visibility = if (visible) View.VISIBLE else View.INVISIBLE
                    container?.visibility = visibility
                } else {
                    val logger = ServiceLocator.getInstance()
                        ?.let { sl ->
                            (sl.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2)
                                ?: Logger2.DEFAULT
                        }
                    logger?.warn { "WeakReference null." }
                }
            }
        } catch (e: Exception) {
            logger.report(ChipErrorType.VISIBLE_ERROR, e)
        }
    }

    /**
     * Acts only when given a non-null activity different from the current one, so repeated calls
     * with the same activity are ignored.
     */
    override fun attachActivity(activity: Activity?) {
        try {
            if (activity != activityRef?.get() && activity != null) {
                // The loading state is captured before the teardown below destroys the controller,
                // so loading can resume for the new activity.
                val wasLoading = _controller?.isLoading() ?: false
                // When a window had been requested, the old one is removed first. This also clears
                // the context wrapper, so a new themed wrapper is created below.
                if (this.attachRequested) {
                    this.showLoading()
                }
                this.activityRef = WeakReference(activity)

                // An existing wrapper is rebased onto the new activity. Otherwise a wrapper around
                // the activity's themed context is created.
                this.contextWrapper =
                    contextWrapper?.apply { setBaseContext(activity) }
                        ?: MutableContextWrapper(activity.themedContextFor())

                val reload = wasLoading
                // The controller is bound to the old activity, so it is always discarded. It is
                // recreated through setLoading only when it had been loading.
                this._controller?.destroy()
                this._controller = null
                if (reload) {
                    this.setLoading(reload)
                }

                // Builds or re-attaches the overlay for the new activity.
                this.showError()
            }
        } catch (e: Exception) {
            logger.report(ChipErrorType.SET_ACTIVITY_ERROR, e)
        }
    }
}
