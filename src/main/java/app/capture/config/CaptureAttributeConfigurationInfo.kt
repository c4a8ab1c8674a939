/*
 * Describes the capture attribute configuration destination that navigateToDirection receives: a
 * fixed title, a label resource, no arguments, and the scope fragment class to show.
 */
package app.capture.config

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.designtime.interaction.CaptureStrings
import app.navigation.FragmentDescriptor
import com.zalbetia.mxo.internal.designtime.capture.attribute.configuration.ui.CaptureAttributeConfigurationScopeFragment

object CaptureAttributeConfigurationInfo : FragmentDescriptor() {
    override val title: String = "CaptureAttributeConfiguration"
    override val iconResId: Int? = CaptureStrings.captureAttributeConfigurationLabel
    override val arguments: Bundle? = null
    override val fragmentClass: Class<out Fragment> = CaptureAttributeConfigurationScopeFragment::class.java
}
