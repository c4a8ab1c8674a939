package security.ssl

import app.util.MxoException
import app.util.Result

/**
 * Located by the SSL epic under the security service locator key.
 */
interface SslUpdater {

    /**
     * Updates SSL support. Called by [securityUpdateSSLEpic].
     */
    suspend fun updateSsl(): Result<Boolean, MxoException>
}
