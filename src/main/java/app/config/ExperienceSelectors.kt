package app.config

import app.selector.Selector
import app.selector.factory.merge
import app.selector.createSelector
import app.state.effects.Id
import app.store.MapState
import com.zalbetia.mxo.internal.configuration.ReleaseState

/**
 * A null state gives a null release state instead of failing.
 */
private val toReleaseState: Selector<MapState?, ReleaseState?> = Selector { state ->
    state?.getReleaseState()
}

/**
 * Null when there is no release state, which differs from an empty list.
 */
private val experiences: Selector<MapState?, List<Release>?> = createSelector(toReleaseState) {
    it?.let { state -> state.releases }
}

/**
 * With no release state this reads as inactive.
 */
internal val isReleaseStateActive: Selector<MapState?, Boolean> = toReleaseState.createSelector {
    it?.let { state ->
        state.isActive
    } ?: false
}

private val isExperiencesEmpty: Selector<MapState?, Boolean> = experiences.createSelector {
    // A missing list counts as empty.
    it?.isEmpty() ?: true
}

/**
 * The SDK mode of the state, none without a state.
 */
private val selectedSdkMode: Selector<MapState?, SdkMode?> = Selector { state -> state?.let(runtimeMode::invoke) }

/** Select the first experience that matches [toPreviewType] with [selectedSdkMode].
 */
internal val selectedExperience: Selector<MapState?, Release?> =
    experiences.merge(selectedSdkMode) { experiences, mode ->
        experiences?.find { it.toPreviewType() == mode }
    }

/** Select only the ID of the first experience that matches [toPreviewType] with [selectedSdkMode].
 * This will return an empty string when no [selectedExperience] is found.
 */
internal val selectedExperienceIdText = selectedExperience.createSelector {
    it?.id?.toString() ?: ""
}

/** Select only the [Id] of the first experience that matches [toPreviewType] with [selectedSdkMode].
 * This will return null when no [selectedExperience] is found.
 */
internal val selectedExperienceId: Selector<MapState?, Id?> = createSelector(selectedExperience) { it?.id }

/**
 * Only the first release with this status is taken, and later ones are ignored.
 */
private val inTheWorksExperience: Selector<MapState?, Release?> = createSelector(experiences) {
    it?.find { exp -> exp.status == ExperienceStatus.IN_THE_WORKS }
}

/**
 * Only the first release with this status is taken.
 */
internal val launchpadExperience: Selector<MapState?, Release?> = createSelector(experiences) {
    it?.find { exp -> exp.status == ExperienceStatus.LAUNCHPAD }
}

internal val liveExperience = createSelector(experiences) {
    it?.find { exp -> exp.status == ExperienceStatus.LIVE }
}

/**
 * Never null despite the declared type. It is false when no experience has this status.
 */
internal val hasLaunchpadExperience: Selector<MapState?, Boolean?> = launchpadExperience.createSelector {
    it != null
}

internal val hasInTheWorksExperience: Selector<MapState?, Boolean?> = inTheWorksExperience.createSelector {
    it != null
}

internal val hasLiveExperience: Selector<MapState?, Boolean?> = liveExperience.createSelector {
    it != null
}
