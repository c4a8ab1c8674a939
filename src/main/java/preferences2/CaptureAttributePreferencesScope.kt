/*
 * Declares a fixed navigation target for the capture attribute preferences fragment, with no
 * arguments, a constant title and the capture icon.
 */
package preferences2

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zalbetia.mxo.internal.designtime.capture.attribute.preferences.ui.CaptureAttributePreferencesScopeFragment
import app.navigation.FragmentDescriptor
import app.designtime.interaction.CaptureStrings

object CaptureAttributePreferencesScope : FragmentDescriptor() {
  /**
   * CloseAction puts the interaction id into state before navigating here, so no Bundle is needed.
   */
  override val arguments: Bundle? = null

  override val fragmentClass: Class<out Fragment> = CaptureAttributePreferencesScopeFragment::class.java

  override val title: String = "CaptureAttributePreferences"

  override val iconResId: Int? = CaptureStrings.iconRes
}
