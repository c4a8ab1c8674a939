/*
 * Derives interaction values from the store's map state. A private chain reads the interaction
 * state and its last customer and brand data pair. A memoized resolver turns relative interaction
 * URIs into absolute ones against the configured normalized URL.
 */
package app.interaction.exchange

import app.config.ConfigSelectors
import app.selector.Selector
import app.selector.map
import app.store.MapState
import com.zalbetia.mxo.internal.runtime.interaction.InteractionState
import memoize.memoizeSingle
import java.net.URI

object InteractionSelectors {
    private val stateSelector: Selector<MapState, InteractionState?> = Selector {
        selectState(it)
    }

    private val stateMapper: Selector<MapState, Pair<CustomerInteractionData, BrandInteractionData>?> = stateSelector.map {
        it?.lastInteractionData
    }

    val uriResolver: Selector<MapState, (Interaction?) -> Interaction?> = memoizeSingle(ConfigSelectors.normalizedUri) { normalizedUrl ->
        { interaction: Interaction? ->
            if (interaction?.uri.hasAuthorityAndScheme) {
                interaction
            } else {
                interaction?.uri?.let {
                    normalizedUrl?.resolve(
                        it.takeIf {
                            // A URI such as "a/b" is prefixed to "/a/b", so it resolves from the
                            // base's root; a null base URL gives null.
                            it.path.startsWith("/")
                        } ?: URI("/$it")
                    )
                }?.let {
                    Interaction(it)
                }
            }
        }
    }

    private fun selectState(mapState: MapState?): InteractionState? {
        return mapState?.interactionState
    }
}

private val URI?.hasAuthorityAndScheme: Boolean
    get() = this?.let {
        !it.authority.isNullOrEmpty() && !it.scheme.isNullOrEmpty()
    } ?: false
