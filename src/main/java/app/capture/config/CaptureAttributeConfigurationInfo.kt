package app.capture.config

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.designtime.interaction.CaptureStrings
import app.fragment.FragmentDescriptor
import com.zalbetia.mxo.internal.designtime.capture.attribute.configuration.ui.CaptureAttributeConfigurationScopeFragment

object CaptureAttributeConfigurationInfo : FragmentDescriptor() {
    override fun getTitle(): String = "CaptureAttributeConfiguration"
    override fun getLabelResId(): Int? = CaptureStrings.captureAttributeConfigurationLabel
    /**
     * No arguments bundle is passed. createCaptureAttributeConfigurationAction dispatches the
     * capture values into state before navigating here.
     */
    override fun getArguments(): Bundle? = null
    override fun getFragmentClass(): Class<out Fragment> = CaptureAttributeConfigurationScopeFragment::class.java
}
