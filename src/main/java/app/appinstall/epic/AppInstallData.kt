/*
 * Serializable flag that records whether the app install was sent; it defaults to false.
 */
package app.appinstall.epic

import kotlinx.serialization.Serializable

@Serializable
data class AppInstallData(val wasSent: Boolean = false)
