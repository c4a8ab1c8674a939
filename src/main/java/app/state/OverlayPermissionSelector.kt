package app.state

import app.selector.Selector
import app.store.MapState

/**
 * Whether the draw-over permission is being requested (set by [PokerchipAction.Start]); null
 * while the pokerchip slice is absent.
 */
val overlayPermissionSelector: Selector<MapState, Boolean?> = Selector { state ->
    state?.let { PokerchipStates.getState(it) }?.isRequestingRequiredPermissions
}
