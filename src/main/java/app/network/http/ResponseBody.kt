package app.network.http

import http.HttpBody
import http.MediaType
import java.io.IOException
import java.io.InputStream
import okhttp3.RequestBody
import okio.Buffer

/**
 * Exposes an outgoing RequestBody as an HttpBody. contentType is read once when the wrapper is
 * built, and is null if the body has none.
 */
class ResponseBody(private val body: RequestBody) : HttpBody {
    private val contentLength = body.contentLength()
    override val contentType: MediaType? = body.contentType()?.toContentType()

    // Copies the body into an in-memory buffer and exposes it as a stream.
    @Throws(IOException::class)
    override fun getByteStream(): InputStream {
        Buffer().use { buffer ->
            body.writeTo(buffer)
            return buffer.inputStream()
        }
    }
}
