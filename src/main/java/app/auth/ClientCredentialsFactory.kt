/*
 * Builds credentials from raw strings, returning null when any of the four is null.
 */
package app.auth

import app.config.SiteKey
import app.config.Thinstance
import java.net.URI

fun create(
    username: String?,
    password: String?,
    siteKey: String?,
    endpoint: String?
) = if (
    username == null ||
    password == null ||
    siteKey == null ||
    endpoint == null
) null else {
    // Only username and password are trimmed, and the URI constructor throws on a malformed
    // endpoint.
    ClientCredentials(
        username = Username(username.trim()),
        password = Password(password.trim()),
        siteKey = SiteKey(siteKey),
        thinstance = Thinstance(URI(endpoint))
    )
}
