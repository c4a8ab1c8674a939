package app.elementtree

import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The kind of view a [ViewElement] stands for, as the design-time popover reads it: [code] is the
 * short code of its path level (an item of a list is "LI", as in the element paths), [value] the
 * capture control type its value is captured as, [isRegion] whether a tap on it can be tracked as
 * an activity, [isElement] whether it shows a value that can be captured as an attribute.
 */
enum class ViewElementType(val code: String, val value: String, private val region: Boolean, private val element: Boolean) {
    TEXT_FIELD("TF", "TEXT_FIELD", false, true),
    CHECKBOX_RADIO("CB", "CHECKBOX_RADIO", true, true),
    DROP_DOWN("DD", "DROP_DOWN", true, true),
    BUTTON("BT", "DISPLAY_ELEM", true, true),
    TEXT("TV", "DISPLAY_ELEM", false, true),
    LIST_ITEM("LI", "DISPLAY_ELEM", true, false),
    REGION("RG", "DISPLAY_ELEM", true, false),
    CONTAINER("VG", "DISPLAY_ELEM", false, false),
    VIEW("V", "DISPLAY_ELEM", false, true);

    fun isRegion(): Boolean = region

    fun isElement(): Boolean = element

    /** Inputs, whose value is what a capture usually wants. */
    fun isInput(): Boolean = value != "DISPLAY_ELEM"

    companion object {
        /** An item of a list is a list item whatever its class; otherwise the view's class decides. */
        @JvmStatic
        fun of(view: View?): ViewElementType {
            val parent = view?.parent
            return when {
                parent is RecyclerView || parent is AdapterView<*> -> LIST_ITEM
                view is EditText -> TEXT_FIELD
                view is CompoundButton -> CHECKBOX_RADIO
                view is Spinner -> DROP_DOWN
                view is Button -> BUTTON
                view is TextView -> TEXT
                view is ViewGroup -> if (view.isClickable) REGION else CONTAINER
                else -> VIEW
            }
        }
    }
}
