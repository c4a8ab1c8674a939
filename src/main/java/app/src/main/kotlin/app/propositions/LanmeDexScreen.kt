/*
 * Registers the LanmeDex screen for navigation, naming its tag, the fragment class to show and its
 * icon resource.
 */
package app.propositions

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.designtime.interaction.CaptureStrings
import app.navigation.FragmentDescriptor
import com.zalbetia.mxo.internal.designtime.propositions.propositionslist.ui.LanmeDexScopeFragment

/**
 * Describes the LanmeDex screen
 */
internal object LanmeDexScreen : FragmentDescriptor() {

    override val tag: String = "LanmeDexDirection"

    override val fragmentClass: Class<out Fragment> = LanmeDexScopeFragment::class.java

    /**
     * The screen is opened without arguments.
     */
    override val arguments: Bundle? = null

    override val iconResId: Int? = CaptureStrings.lanmeDexTitle

}
