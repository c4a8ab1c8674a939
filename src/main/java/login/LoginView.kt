package login

import app.auth.ClientCredentials
import app.mvp.MvpPresenter

/**
 * The login screen as [LoginPresenter] drives it.
 */
interface LoginView : MvpPresenter {
    /** The remembered "keep me signed in" choice. */
    fun setConnected(connected: Boolean)

    /** Remembered credentials, decrypted, to prefill the fields. */
    fun setCredentials(clientCredentials: ClientCredentials)
}
