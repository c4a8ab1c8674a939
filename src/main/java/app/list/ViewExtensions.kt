/*
 * Helpers for inflating layouts, setting padding with matching margins, and showing a tinted
 * marker on one text edge.
 */
package app.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/**
 * With attachToRoot false, the parent only supplies layout params, and the inflated view is
 * returned.
 */
fun ViewGroup.inflate(id: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(id, this, attachToRoot)
}

fun View.applyPadding(left: Int, top: Int, right: Int, bottom: Int) {
    applyMargins(left, top, right, bottom)
    setPadding(left, top, right, bottom)
}

fun View.applyMargins(left: Int, top: Int, right: Int, bottom: Int) {
    // When the layout params do not support margins, nothing changes.
    if (layoutParams is ViewGroup.MarginLayoutParams) {
        (layoutParams as ViewGroup.MarginLayoutParams).setMargins(left, top, right, bottom)
        requestLayout()
    }
}

/**
 * Shows the marker drawable [drawableId], tinted with the colour [colorId], on one edge of the text.
 */
fun TextView.setMarker(edge: Edge, drawableId: Int, colorId: Int) {
    // mutate keeps the tint off other users of the same drawable. Bounds are set because
    // setCompoundDrawablesRelative uses the existing ones.
    val marker = ContextCompat.getDrawable(context, drawableId)?.mutate()?.also {
        DrawableCompat.setTint(it, ContextCompat.getColor(context, colorId))
        it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
    }
    // Slots are start, top, end, bottom, so LEFT and RIGHT follow layout direction. The other
    // slots get null, which clears earlier drawables.
    setCompoundDrawablesRelative(
        marker.takeIf { edge == Edge.LEFT },
        marker.takeIf { edge == Edge.TOP },
        marker.takeIf { edge == Edge.RIGHT },
        marker.takeIf { edge == Edge.BOTTOM },
    )
}
