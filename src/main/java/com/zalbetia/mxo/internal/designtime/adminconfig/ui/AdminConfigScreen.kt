package com.zalbetia.mxo.internal.designtime.adminconfig.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.navigation.FragmentDescriptor

/**
 * Opens the admin configuration screen without arguments.
 */
object AdminConfigScreen : FragmentDescriptor() {
    override val arguments: Bundle? = null
    override val fragmentClass: Class<out Fragment> = AdminConfigScopeFragment::class.java
}
