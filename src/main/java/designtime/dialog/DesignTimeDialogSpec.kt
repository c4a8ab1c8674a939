/*
 * Describes the design-time dialog for the navigation layer: DesignTimeDialogFragment shown
 * without arguments or request code, not dismissed on back, tagged with its simple class name.
 */
package designtime.dialog

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zalbetia.mxo.internal.designtime.dialog.ui.DesignTimeDialogFragment
import app.navigation.FragmentDescriptor

internal object DesignTimeDialogSpec : FragmentDescriptor() {
    override val arguments: Bundle? = null
    override val fragmentClass: Class<out Fragment> = DesignTimeDialogFragment::class.java
    override val dismissOnBack: Boolean = false
    override val tag: String = DesignTimeDialogFragment::class.java.simpleName
    override val requestCode: Int? = null
}
