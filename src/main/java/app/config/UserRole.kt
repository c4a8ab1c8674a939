/*
 * The two serializable user roles; SdkModeEpic lets only non-USER roles change the mode.
 */
package app.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("e4.w")
enum class UserRole { ADMIN, USER }
