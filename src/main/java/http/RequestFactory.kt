/*
 * Creates a Url value from a URL string.
 */
package http

interface RequestFactory {

    fun create(url: String): Url
}
