package app.designtime.capture

import app.selector.Selector
import app.store.MapState
import designtime.loading.getHasLoading

/** True while a design-time load of the capture screens is running (a loading record is open). */
val captureFlagSelector: Selector<MapState, Boolean> = getHasLoading()
