/*
 * Holds optional serializable settings; every field defaults to null except mode, which defaults
 * to UserRole.USER.
 */
package app.config

import kotlinx.serialization.Serializable

@Serializable
data class Configuration(
    val siteKey: SiteKey? = null,
    val touchpoint: Touchpoint? = null,
    val thinstance: Thinstance? = null,
    val mode: UserRole = UserRole.USER,
    val apiKey: ApiKey? = null,
    val sharedSecret: SharedSecret? = null,
    val userId: UserId? = null
)
