package login

import app.mvp.ChipLifecycle

/**
 * Presenter of the login screen.
 */
interface LoginPresenter : ChipLifecycle<LoginView> {
    fun login(username: String?, password: String?, rememberMe: Boolean)
}
