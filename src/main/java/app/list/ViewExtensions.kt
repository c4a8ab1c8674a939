package app.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Not attached by default because RecyclerView adds item views itself; the parent still supplies
 * the layout params.
 */
fun ViewGroup.inflate(id: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(id, this, attachToRoot)
}

/**
 * The same values go to both margins and padding; margins apply only when the layout params
 * support them.
 */
fun View.applyPadding(left: Int, top: Int, right: Int, bottom: Int) {
    applyMargins(left, top, right, bottom)
    setPadding(left, top, right, bottom)
}

fun View.applyMargins(left: Int, top: Int, right: Int, bottom: Int) {
    if (layoutParams is ViewGroup.MarginLayoutParams) {
        (layoutParams as ViewGroup.MarginLayoutParams).setMargins(left, top, right, bottom)
        requestLayout()
    }
}
