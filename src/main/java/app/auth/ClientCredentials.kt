/*
 * Holds serializable login credentials with an optional site key and thinstance, plus a check that
 * two credential sets point at the same site.
 */
package app.auth

import app.config.SiteKey
import app.config.Thinstance
import kotlinx.serialization.Serializable

@Serializable
data class ClientCredentials(
    val username: Username,
    val password: Password,
    val siteKey: SiteKey? = null,
    val thinstance: Thinstance? = null
) {
    /**
     * True when both credentials have a site key and a thinstance and both are equal.
     */
    fun siteKeyIsValidAndSameAs(other: ClientCredentials): Boolean {
        // Any missing value on either side returns false, so two credentials that both lack site
        // keys never match.
        val thisSiteKey = this.siteKey?.value ?: return false
        val thisThinstance = this.thinstance?.value ?: return false

        val otherSiteKey = other.siteKey?.value ?: return false
        val otherThinstance = other.thinstance?.value ?: return false

        return (thisSiteKey == otherSiteKey && thisThinstance == otherThinstance)
    }

    companion object
}
