package http

import java.net.URL

/**
 * Read-only view of a request; configurator callbacks change it through MutableHttpRequest.
 */
interface HttpRequest {

    fun getUrl(): URL

    fun getHeaders(): Headers

    fun getBody(): ReleaseAction

    fun getMethod(): HttpMethod

}
