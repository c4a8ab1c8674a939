/*
 * Derives interaction map values from MapState: the stored map and its etag, load flags, gates on
 * whether the map and interactions may run, a path filter, and the key used to fetch the map. Most
 * selectors are built by memoize helpers over other selectors, so each combines the boolean
 * results or values of its inputs. interactionMapReadable feeds the etag of the currently stored
 * map back into the next fetch key, so a fetch sends the etag of the map it may replace.
 */
package interactionmap

import activitylifecycle.isActivityActive
import app.config.ConfigSelectors
import app.config.inPreviewMode
import app.config.runtimeOnly
import app.config.selectedExperience
import app.config.Release
import app.config.Touchpoint
import app.diagnostics.InteractionMapLogCode
import app.interaction.exchange.Interaction
import app.store.MapState
import app.util.MxoException
import com.zalbetia.mxo.internal.runtime.interactionmap.InteractionMapState
import memoize.memoizePair
import memoize.memoizeSextet
import memoize.memoizeSingle
import memoize.memoizeTriple
import network.state.hasInternetSelector
import app.selector.Selector
import app.selector.SelectorFactory

private val stateSelector = Selector<MapState, InteractionMapState?> { state ->
    state.get
}

val interactionMapSelector = SelectorFactory.map(
    selector = stateSelector
) { state: InteractionMapState? ->
    state?.interactionMap
}

/**
 * The stored etag string is wrapped back into ETag for use in the fetch key; no map or no etag
 * gives null.
 */
private val interactionMapKeySelector = SelectorFactory.map(
    selector = interactionMapSelector
) { interactionMap: InteractionMap? ->

    interactionMap?.etag?.let {
        ETag(it)
    }
}

/**
 * True only after the state's hasLoadedOnce is set; a missing state gives false.
 */
val interactionMapActive: Selector<MapState, Boolean> =
    memoizeSingle(stateSelector) { state: InteractionMapState? ->

        state?.hasLoadedOnce ?: false
    }

/**
 * True once the state's hasFetchedOnce is set; a missing state gives false.
 */
private val isInteractionMapPaused: Selector<MapState, Boolean> =
    memoizeSingle(stateSelector) { state: InteractionMapState? ->

        state?.hasFetchedOnce ?: false
    }

private val hasInteractionMapContent: Selector<MapState, Boolean> =
    memoizeSingle(interactionMapSelector) { interactionMap: InteractionMap? ->

        interactionMap
            ?.interactions
            ?.contains(ConfiguredInteraction("/.*/?")) ?: false
    }

/**
 * A runtimeOnly value of false always gives false. When runtimeOnly is true, a map that has not
 * loaded gives true, and a loaded map follows whether the activity is active.
 */
private val isInteractionMapEnabled: Selector<MapState, Boolean> =
    memoizeTriple(
        interactionMapActive,
        isActivityActive,
        runtimeOnly
    ) { active: Boolean, activityActive: Boolean, runtimeOnly: Boolean ->

        runtimeOnly && (!active || activityActive)
    }

/**
 * For example, runtimeReady true, inPreviewMode false and map disabled gives false. Design
 * time alone is enough once runtime is ready.
 */
val runnable: Selector<MapState, Boolean> =
    memoizeTriple(
        ConfigSelectors.runtimeReady,
        inPreviewMode,
        isInteractionMapEnabled
    ) { runtimeReady: Boolean, inPreviewMode: Boolean, interactionMapEnabled: Boolean ->
        runtimeReady && (inPreviewMode || interactionMapEnabled)
    }

/**
 * Both runtime readiness and an internet connection are required.
 */
val interactionAllowed: Selector<MapState, Boolean> =
    memoizePair(ConfigSelectors.runtimeReady, hasInternetSelector) { runtimeReady: Boolean, hasInternet: Boolean ->

        runtimeReady && hasInternet
    }

val allowedKey: Selector<MapState, Boolean> =
    memoizePair(ConfigSelectors.runtimeReady, runtimeOnly) { runtimeReady: Boolean, runtimeOnly: Boolean ->

        runtimeReady && runtimeOnly
    }

/**
 * Allows every interaction while the map holds the catch-all pattern; otherwise only interactions whose path
 * matches one of the configured patterns.
 */
val interactionFilter =
    memoizePair(hasInteractionMapContent, interactionMapSelector) { hasInteractionMapContent: Boolean, interactionMap: InteractionMap? ->

        { interaction: Interaction ->

            var allow = true

            // With the catch-all pattern present, no pattern is checked and allow stays true. A
            // null interaction list also allows everything, while an empty list rejects
            // everything.
            if (!hasInteractionMapContent) {

                val interactions = interactionMap?.interactions

                if (interactions != null) {

                    allow = false

                    for (element in interactions) {
                        // An interaction with no uri path matches no pattern, so it is rejected
                        // whenever a list is present.
                        val path = interaction.uri?.path

                        if (path != null) {
                            try {
                                // The pattern must match the whole path. For example, "/shop/.*"
                                // matches "/shop/cart" but not "/home".
                                if (element.value.toRegex().matches(path)) {
                                    allow = true
                                    break
                                }
                            } catch (e: Exception) {
                                // An invalid pattern raises MxoException carrying the path, the
                                // pattern and the message, so the check stops here.
                                throw MxoException(
                                    cause = e,
                                    InteractionMapLogCode.ERROR_CHECKING_ALLOWED,
                                    path, element.value, e.message.orEmpty()
                                )
                            }
                        }
                    }
                }
            }

            allow
        }
    }

/**
 * In preview mode the stored etag is left out of the key, so the fetch carries no etag; releaseId
 * comes from the selected experience.
 */
val interactionMapReadable: Selector<MapState, InteractionMapDataSourceKey> =
    memoizeSextet(
        ConfigSelectors.thinstance(),
        ConfigSelectors.normalizedUri,
        ConfigSelectors.credentials,
        Selector<MapState, Release?> { selectedExperience(it) },
        interactionMapKeySelector,
        inPreviewMode
    ) { thinstance, uri, siteKey, experience, eTag, inPreviewMode ->

        InteractionMapDataSourceKey(
            thinstance = thinstance,
            siteKey = siteKey,
            touchpoint = uri?.let { Touchpoint(uri = it) },
            eTag = if (inPreviewMode) null else eTag,
            releaseId = experience?.id
        )
    }
