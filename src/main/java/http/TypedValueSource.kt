/*
 * Produces an instance of the requested service class.
 */
package http

interface TypedValueSource {

    fun <T> createService(service: Class<T>): T

}
