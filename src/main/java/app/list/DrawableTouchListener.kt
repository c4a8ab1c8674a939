/*
 * Detects a down event on one compound drawable of a TextView and hands it to a subclass callback.
 * The drawable at the given index is captured once at construction, so it must already be set by
 * then. The subclass's isWithinBounds decides what counts as a hit, using a tolerance in pixels.
 */
package app.list

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

abstract class DrawableTouchListener(
    view: TextView,
    index: Int,
    private val tolerance: Int = 10
) : View.OnTouchListener {
    private var drawable: Drawable? = null

    init {
        // Without four entries, or with an empty slot, drawable stays null and onTouch always
        // returns false.
        drawable = view.compoundDrawables.takeIf { it.size == 4 }?.run { get(index) }
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        drawable?.takeIf {
            event.action == MotionEvent.ACTION_DOWN
        }?.let {
            isWithinBounds(
                x = event.x.toInt(),
                y = event.y.toInt(),
                view = v,
                drawableBounds = it.bounds,
                tolerance = tolerance
            )
        }?.takeIf {
            it
        }?.let {
            return onDrawableClick()
        }

        return false
    }

    abstract fun onDrawableClick(): Boolean

    abstract fun isWithinBounds(
        x: Int,
        y: Int,
        view: View,
        drawableBounds: Rect,
        tolerance: Int
    ): Boolean

    // compound drawables are ordered left, top, right, bottom
    abstract class RightDrawableTouchListener(
        view: TextView
    ) : DrawableTouchListener(view, 2) {
        /**
         * For example, width 200, paddingRight 10, drawable width 24 and tolerance 10 accept x
         * from 156 to 200; y covers the padded height widened by tolerance.
         */
        override fun isWithinBounds(
            x: Int,
            y: Int,
            view: View,
            drawableBounds: Rect,
            tolerance: Int
        ): Boolean = x >= view.width - view.paddingRight -
            drawableBounds.width() - tolerance &&
            x <= view.width - view.paddingRight + tolerance &&
            y >= view.paddingTop - tolerance &&
            y <= view.height - view.paddingBottom + tolerance
    }

    companion object
}
