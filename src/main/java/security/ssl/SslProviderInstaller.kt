package security.ssl

import android.content.Context
import app.diagnostics.SecurityErrorCode
import app.logging2.Logger2
import app.util.MxoException
import app.util.Result
import app.util.wrapException
import com.google.android.gms.security.ProviderInstaller
import java.lang.ref.WeakReference

/**
 * An [SslUpdater] that uses the [ProviderInstaller] to patch the security provider.
 */
internal class SslProviderInstaller(context: Context, private val logger: Logger2) :
    SslUpdater {

    // Weak reference so the context can still be garbage collected.
    private val contextRef = WeakReference(context)

    override suspend fun updateSsl(): Result<Boolean, MxoException> {
        return try {
            val providerName = ProviderInstaller.PROVIDER_NAME

            // If the context has already been collected, installation is skipped and the call
            // still reports success.
            contextRef.get()?.let { context ->
                ProviderInstaller.installIfNeeded(context)
            }

            Result.Success(true)
        } catch (e: Exception) {
            // Any exception from installIfNeeded is logged and returned as a failure instead of
            // being rethrown.
            logger.error(SecurityErrorCode.SECURITY_UPDATE_SSL_FAILURE, e)
            Result.Failure(e.wrapException())
        }
    }
}
