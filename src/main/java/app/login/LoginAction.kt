package app.login

/**
 * Sealed, so the reducer's when over these needs no else; a new subclass must get its own branch
 * there.
 */
sealed class LoginAction {

    /**
     * The login screen should be shown.
     */
    object ShowLogin : LoginAction()

    /**
     * The login screen should be hidden.
     */
    object HideLogin : LoginAction()
}
