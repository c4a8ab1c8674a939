/*
 * Describes the capture configuration screen for navigation: a fixed title, the fragment class to
 * show, its icon and no arguments.
 */
package app.capture4

import android.os.Bundle
import app.designtime.interaction.CaptureStrings
import app.navigation.FragmentDescriptor
import com.zalbetia.mxo.internal.designtime.capture.activity.ui.CaptureActivityConfigurationScopeFragment

internal object CaptureActivityConfiguration : FragmentDescriptor() {
    override val title = "CaptureActivityConfiguration"
    override val fragmentClass = CaptureActivityConfigurationScopeFragment::class.java
    override val arguments: Bundle? = null
    override val iconResId = CaptureStrings.icon
}
