/*
 * Suspending source of credentials for an optional method name; may return null.
 */
package http

interface TokenProvider {

    suspend fun getCredential(method: String?): Credential?
}
