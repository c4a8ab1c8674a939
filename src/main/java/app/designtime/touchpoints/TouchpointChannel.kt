/*
 * Enumerates the six touchpoint channels, each paired with a capitalized name kept in a private
 * property.
 */
package app.designtime.touchpoints

import kotlinx.serialization.Serializable

/**
 * Channel type of a Touchpoint.
 */
@Serializable
internal enum class TouchpointChannel(private val value: String) {
    WEB("Web"),
    MOBILE("Mobile"),
    ASSISTED("Assisted"),
    SOCIAL("Social"),
    PHYSICAL("Physical"),
    OUTBOUND("Outbound")
}
