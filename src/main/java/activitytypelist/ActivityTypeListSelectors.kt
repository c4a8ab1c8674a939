/*
 * Builds the list screen's data from the activity type slice of map state. One base selector reads
 * the slice, smaller selectors pick out single fields, and derived selectors sort and filter them.
 * Only the visible list, the selection flag and the selected item are public.
 */
package activitytypelist

import app.activity.ActivityType
import app.selector.createSelector
import app.selector.mapInstance as mapSelector
import app.selector.Selector
import app.store.MapState
import app.util.InlineText
import com.zalbetia.mxo.internal.designtime.activitytype.state.ActivityTypeListState

// Basic selectors
private val stateSelector: Selector<MapState, ActivityTypeListState?> = Selector { mapState ->
    selectState(mapState)
}

/**
 * A missing slice gives an empty list, not null.
 */
private val activitiesSelector: Selector<MapState, List<ActivityType>> = createSelector(
    stateSelector
) { state -> state?.activityTypes ?: listOf() }

private val selectedActivitySelector: Selector<MapState, ActivityType?> = stateSelector.mapSelector { state ->
    state?.selectedActivityType
}

// Filter by selector
private val selectedTypeIdSelector: Selector<MapState, InlineText?> = stateSelector.mapSelector { state ->
    state?.displayFilterByName
}

// Derivative selectors
private val sortedActivitiesSelector: Selector<MapState, List<ActivityType>> =
    createSelector(activitiesSelector) { allActivities ->
        allActivities.sortedBy { it.name?.value }
    }

/**
 * The filter is a case-insensitive substring match on the name. For example, "Ca" keeps "Call" and
 * "Local" and drops "Note". Names that are null count as empty, so a non-empty filter drops them.
 */
private val visibleActivitiesSelector: Selector<MapState, List<ActivityType>> =
    createSelector(sortedActivitiesSelector, selectedTypeIdSelector) { allActivities, typeIdFilter ->
        val filterIdText = typeIdFilter?.value.orEmpty().lowercase()

        // An empty list, or a filter that is null or blank, returns the list already sorted by
        // name, where null names sort first.
        when {
            allActivities.isEmpty() || filterIdText.isEmpty() -> allActivities
            else -> allActivities
                .filter { activityType -> activityType.name?.value.orEmpty().lowercase().contains(filterIdText) }
                .sortedBy { activityType -> activityType.name?.value }
        }
    }

/**
 * The result is true only when a type is selected and its id's string form is non-empty.
 */
private val hasSelectionSelector: Selector<MapState, Boolean> = createSelector(
    selectedActivitySelector
) { selectedActivity -> selectedActivity?.id?.toString().isNullOrEmpty().not() }

// Property accessors
val visibleActivities: Selector<MapState, List<ActivityType>> get() = visibleActivitiesSelector
val hasSelection: Selector<MapState, Boolean> get() = hasSelectionSelector
val selectedActivity: Selector<MapState, ActivityType?> get() = selectedActivitySelector
