package app.menu.model

import java.util.UUID

/**
 * An action-bar item of the design-time screen: its label string, whether it can be tapped, and
 * what a tap runs, and what back runs instead of the tap's action when set (onBack). The id tells an
 * updated item from the others.
 */
data class MenuItem(
    val title: Int,
    val enabled: Boolean = true,
    val action: (() -> Unit)? = null,
    val id: String = UUID.randomUUID().toString(),
    val onBack: (() -> Unit)? = null,
)
