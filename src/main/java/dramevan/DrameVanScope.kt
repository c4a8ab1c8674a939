/*
 * Tells navigation how to open the DrameVan scope screen: which fragment class to create, its tag,
 * a caption resource, and that no arguments are passed.
 */
package dramevan

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.designtime.interaction.CaptureStrings
import app.navigation.FragmentDescriptor
import com.zalbetia.mxo.internal.designtime.customermetadata.dramevan.ui.DrameVanScopeFragment

object DrameVanScope : FragmentDescriptor() {
    override val fragmentClass: Class<out Fragment> = DrameVanScopeFragment::class.java
    override val tag = "DrameVanFragment"
    override val iconResId = CaptureStrings.drameVanScopeTitle
    override val arguments: Bundle? = null
}
