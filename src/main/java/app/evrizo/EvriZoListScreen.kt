/*
 * Navigation descriptor for the screen that hosts EvriZoListScopeFragment, with the fixed tag
 * "EvriZoListFragment" and no arguments Bundle.
 */
package app.evrizo

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zalbetia.mxo.internal.designtime.customermetadata.customerattributeslist.ui.EvriZoListScopeFragment
import app.navigation.FragmentDescriptor
import resources.StringResources

public object EvriZoListScreen : FragmentDescriptor() {

  /**
   * The icon id is taken from a StringResources value.
   */
  override val iconResId: Int = StringResources.evriZoListTitle

  override val fragmentClass: Class<out Fragment> = EvriZoListScopeFragment::class.java

  override val tag: String = "EvriZoListFragment"

  override val arguments: Bundle? = null
}
