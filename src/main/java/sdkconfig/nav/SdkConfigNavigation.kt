/*
 * Navigation descriptor for the SdkConfig screen: it opens SdkConfigScopeFragment with no
 * arguments, uses the title SdkConfig, and takes its icon id from CaptureStrings.sdkConfigTitle.
 */
package sdkconfig.nav

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.designtime.interaction.CaptureStrings
import app.navigation.FragmentDescriptor
import com.zalbetia.mxo.internal.designtime.sdkconfig.ui.SdkConfigScopeFragment

object SdkConfigNavigation : FragmentDescriptor() {
    override val arguments: Bundle? = null
    override val fragmentClass: Class<out Fragment> = SdkConfigScopeFragment::class.java
    override val title: String = "SdkConfig"
    override val iconResId: Int? = CaptureStrings.sdkConfigTitle
}
