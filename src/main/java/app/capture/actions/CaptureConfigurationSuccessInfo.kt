/*
 * Describes the navigation target that both capture effects put on top: the
 * CaptureConfigurationSuccessFragment class, with no arguments or icon, under a fixed tag.
 */
package app.capture.actions

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.navigation.FragmentDescriptor
import com.zalbetia.mxo.internal.designtime.capture.configurationsuccess.ui.CaptureConfigurationSuccessFragment

object CaptureConfigurationSuccessInfo : FragmentDescriptor() {
    override val arguments: Bundle? = null
    override val fragmentClass: Class<out Fragment> =
        CaptureConfigurationSuccessFragment::class.java
    override val tag: String = "CaptureConfigurationSuccessFragment"
    override val iconResId: Int? = null
}
