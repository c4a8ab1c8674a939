package app.navigation

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * One screen of the design-time navigation stack: the fragment to show, its arguments and the
 * back-stack tag, the title string shown while it is on top, and how the action bar's up arrow
 * behaves (Int.MIN_VALUE hides it).
 */
abstract class FragmentDescriptor {
    abstract val fragmentClass: Class<out Fragment>
    abstract val arguments: Bundle?
    open val tag: String? get() = fragmentClass.simpleName
    open val title: String? get() = null
    open val iconResId: Int? get() = null
    open val homeAsUpMode: Int get() = 0
    open val isDialog: Boolean get() = false
    open val dismissOnBack: Boolean get() = true
    open val requestCode: Int? get() = null
}
