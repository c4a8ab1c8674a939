/*
 * Builds a UserState by copying seven configuration values into a UserState.Builder. The server
 * override contributes only its URI, and null is passed when there is no override.
 */
package app.config

import app.user.UserState
import java.net.URI

internal object SdkConfigBuilder: (String, URI?, Thinstance?, String, String, String, UserRole) -> UserState {

  override fun invoke(
    siteKey: String,
    baseUri: URI?,
    otherServer: Thinstance?,
    user: String,
    apiKey: String,
    sharedSecret: String,
    mode: UserRole
  ): UserState {
    val builder = UserState.Builder()

    builder.siteKey(siteKey)
    builder.thinstanceUri(otherServer?.uri)
    builder.userId(user)
    builder.apiKey(apiKey)
    builder.sharedSecret(sharedSecret)
    builder.uri(baseUri)

    // Only ADMIN maps to the admin model, and every other role maps to USER.
    if (mode == UserRole.ADMIN) {
      builder.role(UserModel.ADMIN)
    } else {
      builder.role(UserModel.USER)
    }
    return builder.build()
  }
}
