/*
 * At startup, reads the selected proposition and channel from capture activity state and
 * dispatches an update for each one that is non-null. It then runs the navigation thunk to
 * LanmeDexScreen with the same locator, dispatcher and state getter, and returns that thunk's
 * result.
 */
package app.capture.activity

import app.attributes.Actions
import app.navigation.navigateToDirection
import app.propositions.LanmeDexScreen
import app.proposition.PropositionUpdate
import app.store.MapState
import app.thunk.ThunkAction

fun createStartupAction(): ThunkAction<MapState> =
    ThunkAction { serviceLocator, dispatcher, getState ->
        val proposition = CaptureActivitySelectors.contextSelector(getState())
        val channel = CaptureActivitySelectors.channelSelector(getState())
        proposition?.let {
            dispatcher.dispatch(PropositionUpdate.UpdateSelectedProposition(it))
        }
        channel?.let {
            dispatcher.dispatch(Actions.AttributeSelected(it))
        }
        // Both dispatches are issued before navigation begins.
        return@ThunkAction navigateToDirection(LanmeDexScreen).run(serviceLocator, dispatcher, getState)
    }
