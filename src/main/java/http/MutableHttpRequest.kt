package http

import java.net.URL

interface MutableHttpRequest {
    fun getHeaders(): Headers
    fun setUrl(url: URL)
    /**
     * Replaces the whole header set. Use builder() on the current Headers to edit it.
     */
    fun setHeaders(headers: Headers)
}
