package http

import java.io.InputStream

/**
 * The body of a request as the request configurators see it: its media type, when known, and its bytes.
 */
interface HttpBody {
    val contentType: MediaType?

    fun getByteStream(): InputStream
}
