/*
 * Fetches a resource with an HTTP GET and returns its body stream wrapped in a Result. fetchUrl
 * turns the callback-based OkHttp call into a suspending one, and ResponseCallback resumes the
 * coroutine with either the body stream or an IOException. retrieve then converts any
 * non-cancellation error into a logged Failure. retrieveAll is not supported and always fails.
 */
package app.runtime

import app.diagnostics.CoreErrorCode
import app.logging2.Logger2
import app.util.MxoException
import app.util.Result
import app.util.wrapException
import http.TypedValueHolder
import java.io.IOException
import java.io.InputStream
import java.net.URI
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import tracing.HttpTracer

class ResourceDataSourceHttp(
    client: TypedValueHolder,
    private val logger: Logger2,
) : ResourceDataSource {

    /**
     * Resolved once at construction. It is null when the holder has no OkHttpClient, and then
     * every fetch fails.
     */
    private val client: OkHttpClient? = client.get(OkHttpClient::class.java)

    /**
     * Catches every Throwable but cancellation, including a missing client or a network error. It
     * is logged and returned as a Failure, so the caller never sees a throw.
     */
    override suspend fun retrieve(request: ResourceKey): Result<InputStream, MxoException> = try {
        val stream = fetchUrl(request.uri)
        Result.Success(stream)
    } catch (e: CancellationException) {
        // Rethrown so that coroutine cancellation propagates instead of becoming a Failure.
        throw e
    } catch (e: Throwable) {
        logger.error(e)
        Result.Failure(e.wrapException())
    }

    /**
     * Logs METHOD_NOT_SUPPORTED and returns a Failure with the same code, whatever the request.
     */
    override suspend fun retrieveAll(request: ResourceKey?): Result<List<InputStream>, MxoException> {
        logger.log(
            CoreErrorCode.METHOD_NOT_SUPPORTED,
            null,
            ResourceDataSourceHttp::class.qualifiedName,
            ::retrieveAll.name
        )

        return Result.Failure(
            MxoException(
                null,
                CoreErrorCode.METHOD_NOT_SUPPORTED,
                ResourceDataSourceHttp::class.qualifiedName.toString(),
                ::retrieveAll.name
            )
        )
    }

    private suspend fun fetchUrl(uri: URI): InputStream = suspendCancellableCoroutine { continuation ->
        // The response body may be absent, so the callback resumes with a nullable stream
        @Suppress("UNCHECKED_CAST")
        val callback = ResponseCallback(continuation as CancellableContinuation<InputStream?>)

        val request = Request.Builder()
            .url(uri.toURL())
            .get()
            .build()

        val call = client?.newCall(request)
        if (call != null) {
            HttpTracer.enqueue(call, callback)
            // Cancelling the coroutine cancels the in-flight HTTP call.
            continuation.invokeOnCancellation { call.cancel() }
        } else {
            // With no client, the continuation is cancelled with a NullPointerException naming
            // OkHttpClient as its cause.
            continuation.cancel(NullPointerException("OkHttpClient"))
        }
    }

    private class ResponseCallback(
        private val continuation: CancellableContinuation<InputStream?>
    ) : Callback {
        override fun onFailure(
            call: Call,
            e: IOException
        ) {
            // Traced before resuming. endFailure sits in finally so tracing ends even if resuming
            // throws.
            HttpTracer.traceFailure(call, e)

            try {
                continuation.resumeWithException(e)
            } finally {
                HttpTracer.endFailure()
            }
        }

        override fun onResponse(
            call: Call,
            response: Response
        ) {
            HttpTracer.traceResponse(call, response)

            try {
                // Non-2xx responses fail. For a successful response the body stays open for the
                // caller, and the handler passed to resume closes it only if the coroutine was
                // already cancelled.
                if (!response.isSuccessful) {
                    // Closed here because no stream is handed out. For example, status 404 fails
                    // with "HTTP 404".
                    response.close()
                    continuation.resumeWithException(IOException("HTTP ${response.code}"))
                } else {
                    // Keep connection open for caller to stream resource
                    continuation.resume(response.body?.byteStream()) { _ -> response.close() }
                }
            } finally {
                HttpTracer.endResponse()
            }
        }
    }
}
