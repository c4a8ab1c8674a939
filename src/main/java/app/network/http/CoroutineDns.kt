/*
 * Resolves host names for OkHttp with a time limit: lookup blocks the calling thread, starts the
 * resolver call on an I/O-dispatched scope and waits for it for up to timeout. Any failure,
 * timeout or cancellation is logged and yields an empty list instead of an exception. After
 * destroy cancels the scope, later lookups get a cancelled deferred, so they also return empty
 * lists.
 */
package app.network.http

import app.dispatchers.DispatcherProvider
import app.logging2.Logger2
import app.util.Destroyable
import java.net.InetAddress
import kotlin.time.Duration
import kotlin.time.toJavaDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.time.withTimeout
import okhttp3.Dns

class CoroutineDns(
    val timeout: Duration,
    dispatchers: DispatcherProvider,
    private val logger: Logger2,
    private val resolver: HostResolver = HostResolver()
) : Dns, Destroyable {

    private val scope = CoroutineScope(dispatchers.io + SupervisorJob())

    override fun lookup(hostname: String): List<InetAddress> = runBlocking {
        try {
            withTimeout(timeout.toJavaDuration()) {
                inetGetAsync(hostname).await()
            }
        } catch (t: Throwable) {
            logger.e(t)
            emptyList()
        }
    }

    override fun destroy() {
        try {
            scope.cancel()
        } catch (t: Throwable) {
            logger.e(t)
        }
    }

    /**
     * Resolver errors are caught here, so the deferred completes normally with an empty list.
     */
    private fun inetGetAsync(hostname: String): Deferred<List<InetAddress>> = scope.async {
        try {
            resolver.lookup(hostname).toList()
        } catch (t: Throwable) {
            logger.e(t)
            emptyList()
        }
    }
}
