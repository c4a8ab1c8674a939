/*
 * Flags for which preview modes the panel offers; all default to off.
 */
package app.preview

data class PreviewPanelVisibleInformation(
    val enableInTheWorks: Boolean = false,
    val enableLaunchPad: Boolean = false,
    val enableLive: Boolean = false
)
