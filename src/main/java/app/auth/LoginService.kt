/*
 * Declares a suspending login returning a Result typed with AuthToken and MxoException.
 */
package app.auth

import app.util.MxoException
import app.util.Result

interface LoginService {
    suspend fun login(username: Username, password: Password): Result<AuthToken, MxoException>
}
