package logging

import app.util.Services

/**
 * The static logger of the identity transfer aspects, over the SDK's registered logger.
 */
object MxoLogger {

    @JvmStatic
    fun log(message: String) = Services.getLogger().debug { message }

    @JvmStatic
    fun debug(message: String) = Services.getLogger().debug { message }

    @JvmStatic
    fun error(throwable: Throwable, message: String) = Services.getLogger().error(throwable) { message }
}
