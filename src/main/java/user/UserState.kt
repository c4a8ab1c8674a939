package user

import app.config.UserRole
import java.net.URI

/**
 * The SDK's configuration as a host sees it: the touchpoint, the host (the server's base URI), the
 * credentials, the site key and the user's role.
 */
class UserState private constructor(
    val touchpoint: URI?,
    val host: URI?,
    val apiKey: String?,
    val sharedSecret: String?,
    val userId: String?,
    val role: UserRole,
    val siteKey: String?,
) {

    fun toBuilder(): Builder = Builder()
        .setTouchpoint(touchpoint)
        .setHost(host)
        .setApiKey(apiKey)
        .setSharedSecret(sharedSecret)
        .setUserId(userId)
        .setRole(role)
        .setSiteKey(siteKey)

    class Builder {
        private var touchpoint: URI? = null
        private var host: URI? = null
        private var apiKey: String? = null
        private var sharedSecret: String? = null
        private var userId: String? = null
        private var role: UserRole = UserRole.USER
        private var siteKey: String? = null

        fun setTouchpoint(touchpoint: URI?) = apply { this.touchpoint = touchpoint }
        fun setHost(host: URI?) = apply { this.host = host }
        fun setApiKey(apiKey: String?) = apply { this.apiKey = apiKey }
        fun setSharedSecret(sharedSecret: String?) = apply { this.sharedSecret = sharedSecret }
        fun setUserId(userId: String?) = apply { this.userId = userId }
        fun setRole(role: UserRole) = apply { this.role = role }
        fun setSiteKey(siteKey: String?) = apply { this.siteKey = siteKey }

        fun build() = UserState(touchpoint, host, apiKey, sharedSecret, userId, role, siteKey)
    }

    // The shared secret is left out, so a logged configuration does not show it.
    override fun toString() =
        "UserState(touchpoint=$touchpoint, host=$host, apiKey=$apiKey, userId=$userId, role=$role, siteKey=$siteKey)"
}
