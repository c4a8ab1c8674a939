package app.ui.sections

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import com.google.android.material.textfield.TextInputLayout
import eu.fennonex.hvbapptan.R

/**
 * Binding of the design-time login screen.
 */
class LoginScopeBinding(context: Context) :
    InteractionSendTypes(LayoutInflater.from(context).inflate(R.layout.mxo_login, null)) {
    val contentGroup: ViewGroup? = root.findViewById(R.id.mxo_login_content)
    val scrollView: ScrollView? = root.findViewById(R.id.mxo_login_scroll)
    val logo: ImageView? = root.findViewById(R.id.mxo_login_logo)
    val usernameContainer: View? = root.findViewById(R.id.mxo_login_username_layout)
    val usernameInput: EditText? = root.findViewById(R.id.mxo_login_username)
    val passwordLayout: TextInputLayout? = root.findViewById(R.id.mxo_login_password_layout)
    val passwordContainer: View? = passwordLayout
    val passwordInput: EditText? = root.findViewById(R.id.mxo_login_password)
    val keepSignedInSwitch: CompoundButton? = root.findViewById(R.id.mxo_login_keep_signed_in)
    val toggleView: View? = root.findViewById(R.id.mxo_login_toggle)
    val submitButton: Button? = root.findViewById(R.id.mxo_login_submit)
    val footer: View? = root.findViewById(R.id.mxo_login_footer)
}
