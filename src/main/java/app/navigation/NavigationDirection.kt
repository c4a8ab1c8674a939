package app.navigation

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zalbetia.mxo.internal.designtime.activitytype.ui.ActivityTypeListScopeFragment
import eu.fennonex.hvbapptan.R

/**
 * Screens reached by direction: DEFAULT is the activity type list that the capture activity
 * configuration opens.
 */
object NavigationDirection {
    object DEFAULT : FragmentDescriptor() {
        override val fragmentClass: Class<out Fragment> = ActivityTypeListScopeFragment::class.java
        override val arguments: Bundle? = null
        override val iconResId: Int = R.string.mxo_activity_types_title
    }
}
