package app.designtime.login

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zalbetia.mxo.internal.designtime.login.ui.LoginScopeFragment
import destination.FragmentDescriptor

/**
 * Literal representation of the [LoginScopeFragment] destination
 */
object LoginScreen : FragmentDescriptor() {
    override val fragmentClass: Class<out Fragment> = LoginScopeFragment::class.java

    override val arguments: Bundle? = null
    override val title: String = TITLE
    /**
     * The lowest possible order, so no other descriptor orders before the Login.
     */
    override val order: Int = Int.MIN_VALUE

    private const val TITLE = "Login"
}
