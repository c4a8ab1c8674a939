/*
 * Loads a resource stream for a URI synchronously: runBlocking holds the calling thread while the
 * retriever runs on the IO dispatcher. A Failure result is reduced to null, so callers get no
 * error detail.
 */
package app.optimization

import app.dispatchers.DispatcherProvider
import app.runtime.ResourceKey
import app.state.effects.Retriever
import app.util.MxoException
import app.util.Result
import java.io.InputStream
import java.net.URI
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

internal fun fetchResource(
    retriever: Retriever<InputStream, ResourceKey>,
    uri: URI
): InputStream? {
    val r: Result<InputStream, MxoException> = runBlocking {
        withContext(DispatcherProvider.DEFAULT.io) {
            retriever.retrieve(ResourceKey(uri = uri))
        }
    }
    return when (r) {
        is Result.Failure -> null
        is Result.Success -> r.value
    }
}
