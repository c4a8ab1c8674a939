/*
 * Derives values for the capture attribute configuration screen from the app state. Every public
 * selector is built on one private mapper that turns MapState into
 * CaptureAttributeConfigurationState, and each yields null when that state is absent.
 * attributeChanged combines three of these selectors to tell whether the edited configuration
 * differs from the original.
 */
package app.capture.update

import app.state.effects.Id
import app.store.MapState
import com.zalbetia.mxo.internal.designtime.capture.attribute.configuration.state.CaptureAttributeConfigurationState
import elvelor.ElveLor
import memoize.memoizeTriple
import app.selector.Selector
import app.selector.createSelector

internal object CaptureAttributeSelectors {
    /**
     * This is the shared source for every other selector here, so changing it changes them all.
     */
    private val stateMapper: Selector<MapState, CaptureAttributeConfigurationState?> = Selector { appState ->
        appState.toConfigurationState()
    }

    val captureAttribute: Selector<MapState, app.capture.attribute.AttributeValues?> =
        createSelector(stateMapper) { it?.captureAttribute }

    val workspaceId: Selector<MapState, Id?> = createSelector(stateMapper) { it?.existingId }

    val elveLor: Selector<MapState, ElveLor?> =
        createSelector(stateMapper) { it?.elveLor }

    private val selectedCaptureAttribute: Selector<MapState, app.capture.attribute.AttributeValues?> =
        createSelector(stateMapper) { it?.originalCaptureAttribute }

    /**
     * This is true only when name, linked ElveLor id or enabled differ from the originally
     * selected configuration, and the current name and resolved ElveLor id are both non-null.
     */
    val attributeChanged: Selector<MapState, Boolean> =
        memoizeTriple(
            captureAttribute,
            elveLor,
            selectedCaptureAttribute,
        ) { current, customer, selected ->
            val selectedName = selected?.name
            val selectedElveLorId = selected?.elveLorId
            val selectedIsLinked = selected?.enabled

            // Example for currentElveLorId: if current.elveLorId is A and the selected ElveLor id
            // is B, the result is B. If the selected id is null or equals A, A is kept.
            val currentName = current?.name
            // A selected customer attribute with an id overrides the one on the current configuration.
            val currentElveLorId =
                current?.elveLorId?.takeIf { currentId -> customer?.id == null || customer.id == currentId }
                    ?: customer?.id
            val currentIsLinked = current?.enabled

            // A configuration with no name or no linked ElveLor is never reported as changed, even
            // when it differs.
            !(
                selectedName == currentName &&
                    selectedElveLorId == currentElveLorId &&
                    selectedIsLinked == currentIsLinked
            ) &&
                currentName != null &&
                currentElveLorId != null
        }

    private fun MapState.toConfigurationState(): CaptureAttributeConfigurationState? =
        stateFrom(this)
}
