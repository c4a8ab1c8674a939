package app.auth

import app.util.ServiceException
import app.util.Result

interface LoginService {
    /**
     * The outcome is returned as a Result holding either an AuthToken or a ServiceException.
     */
    suspend fun login(username: Username, password: Password): Result<AuthToken, ServiceException>
}
