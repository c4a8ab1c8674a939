package app.designtime.login

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zalbetia.mxo.internal.designtime.login.ui.LoginScopeFragment
import app.navigation.FragmentDescriptor

/**
 * Literal representation of the [LoginScopeFragment] destination
 */
object LoginScreen : FragmentDescriptor() {
    override val fragmentClass: Class<out Fragment> = LoginScopeFragment::class.java

    override val arguments: Bundle? = null
    override val title: String = TITLE
    /**
     * Int.MIN_VALUE: the login is the first screen and shows no up arrow.
     */
    override val homeAsUpMode: Int = Int.MIN_VALUE

    private const val TITLE = "Login"
}
