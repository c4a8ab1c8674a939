/*
 * Turns the store's action stream into capture-activity updates whenever a design-time list
 * reports a selection. Each public epic builds a four-stage chain of hand-written Flow classes:
 * keep only ItemSelected events, keep only one event key, cast the selected item to the expected
 * model type, then wrap it in a CaptureActivityUpdate. Every stage is cold and stateless,
 * collecting its upstream only when it is itself collected and emitting from inside that
 * collection, so nothing runs until the epic's output is collected. Events that fail any stage are
 * dropped without error. The activity-type and proposition chains share no state.
 */
@file:JvmName("CaptureActivityEpics")

package app.capture.activity

import app.activity.ActivityType
import app.epic.Epic
import app.store.MapState
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeUiEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import proposition.Proposition

/**
 * An [Epic] that listens for item selected events keyed
 * "DESIGNTIME_ACTIVITY_TYPE_LIST_ACTIVITY_SELECTED_EVENT"
 * and emits a [CaptureActivityUpdate.ActivityType] for the selected activity type.
 */
fun activityTypeMapEpic(): Epic<MapState> = Epic { _, actions, _ ->
    createActivityTypeFlow(actions)
}

/**
 * Stage order matters because the key check is typed against ItemSelected, so the type filter has
 * to run first. The epic's first and third arguments are ignored, so the output depends on the
 * actions alone.
 */
private fun createActivityTypeFlow(actions: Flow<Any>): Flow<CaptureActivityUpdate.ActivityType> =
    actions
        .filterActivityTypeEvent()
        .filterActivityTypeActionEventKey()
        .activityTypeItem()
        .mapActivityType()

/**
 * An [Epic] that listens for item selected events keyed
 * "DESIGNTIME_PROPOSITION_LIST_PROPOSITION_SELECTED_EVENT"
 * and emits a [CaptureActivityUpdate.Proposition] for the selected proposition.
 */
fun propositionMapEpic(): Epic<MapState> = Epic { _, actions, _ ->
    createPropositionFlow(actions)
}

/**
 * Mirrors the activity-type chain. An ItemSelected that carries the proposition key but holds a
 * non-Proposition item passes the key filter and is then dropped by the cast stage.
 */
private fun createPropositionFlow(actions: Flow<Any>): Flow<CaptureActivityUpdate.Proposition> =
    actions
        .filterPropositionEvent()
        .filterPropositionActionEventKey()
        .propositionItem()
        .mapProposition()

private fun Flow<Any>.filterActivityTypeEvent(): Flow<DesignTimeUiEvent.ItemSelected> =
    ActivityTypeActionFilter(this)

private fun Flow<DesignTimeUiEvent.ItemSelected>.filterActivityTypeActionEventKey(): Flow<DesignTimeUiEvent.ItemSelected> =
    ActivityTypeSelectedFilter(this)

private fun Flow<DesignTimeUiEvent.ItemSelected>.activityTypeItem(): Flow<ActivityType> =
    ActivityTypeItemMapper(this)

private fun Flow<ActivityType>.mapActivityType(): Flow<CaptureActivityUpdate.ActivityType> =
    ActivityTypeSelectionMapper(this)

private fun Flow<Any>.filterPropositionEvent(): Flow<DesignTimeUiEvent.ItemSelected> =
    PropositionActionFilter(this)

private fun Flow<DesignTimeUiEvent.ItemSelected>.filterPropositionActionEventKey(): Flow<DesignTimeUiEvent.ItemSelected> =
    PropositionSelectedFilter(this)

private fun Flow<DesignTimeUiEvent.ItemSelected>.propositionItem(): Flow<Proposition> =
    PropositionItemMapper(this)

private fun Flow<Proposition>.mapProposition(): Flow<CaptureActivityUpdate.Proposition> =
    PropositionSelectionMapper(this)

/**
 * Narrows the untyped action stream by runtime type, and any other kind of action fails the is
 * check and is skipped.
 */
private class ActivityTypeActionFilter(
    private val upstream: Flow<Any>
) : Flow<DesignTimeUiEvent.ItemSelected> {
    override suspend fun collect(collector: FlowCollector<DesignTimeUiEvent.ItemSelected>) {
        upstream.collect { value ->
            if (value is DesignTimeUiEvent.ItemSelected) {
                collector.emit(value)
            }
        }
    }
}

private class ActivityTypeSelectedFilter(
    private val upstream: Flow<DesignTimeUiEvent.ItemSelected>
) : Flow<DesignTimeUiEvent.ItemSelected> {
    override suspend fun collect(collector: FlowCollector<DesignTimeUiEvent.ItemSelected>) {
        // The match is exact and case-sensitive, so an ItemSelected from any other list, such as
        // the proposition list, stops here.
        upstream.collect { value ->
            if (value.key == "DESIGNTIME_ACTIVITY_TYPE_LIST_ACTIVITY_SELECTED_EVENT") {
                collector.emit(value)
            }
        }
    }
}

private class ActivityTypeItemMapper(
    private val upstream: Flow<DesignTimeUiEvent.ItemSelected>
) : Flow<ActivityType> {
    override suspend fun collect(collector: FlowCollector<ActivityType>) {
        upstream.collect { value ->
            val activityType = value.item as? ActivityType
            // The as? cast yields null when the item is missing or of another type, so such a
            // selection produces no update instead of throwing.
            if (activityType != null) {
                collector.emit(activityType)
            }
        }
    }
}

private class ActivityTypeSelectionMapper(
    private val upstream: Flow<ActivityType>
) : Flow<CaptureActivityUpdate.ActivityType> {
    override suspend fun collect(collector: FlowCollector<CaptureActivityUpdate.ActivityType>) {
        // Emits one update per surviving selection, so selecting the same activity type twice
        // emits two equal updates because no stage removes duplicates.
        upstream.collect { value ->
            collector.emit(CaptureActivityUpdate.ActivityType(value))
        }
    }
}

/**
 * Same type check as ActivityTypeActionFilter, placed at the head of the proposition chain.
 */
private class PropositionActionFilter(
    private val upstream: Flow<Any>
) : Flow<DesignTimeUiEvent.ItemSelected> {
    override suspend fun collect(collector: FlowCollector<DesignTimeUiEvent.ItemSelected>) {
        upstream.collect { value ->
            if (value is DesignTimeUiEvent.ItemSelected) {
                collector.emit(value)
            }
        }
    }
}

private class PropositionSelectedFilter(
    private val upstream: Flow<DesignTimeUiEvent.ItemSelected>
) : Flow<DesignTimeUiEvent.ItemSelected> {
    override suspend fun collect(collector: FlowCollector<DesignTimeUiEvent.ItemSelected>) {
        // Only the proposition-list key passes, so activity-type selections end here.
        upstream.collect { value ->
            if (value.key == "DESIGNTIME_PROPOSITION_LIST_PROPOSITION_SELECTED_EVENT") {
                collector.emit(value)
            }
        }
    }
}

private class PropositionItemMapper(
    private val upstream: Flow<DesignTimeUiEvent.ItemSelected>
) : Flow<Proposition> {
    override suspend fun collect(collector: FlowCollector<Proposition>) {
        upstream.collect { value ->
            val proposition = value.item as? Proposition
            // Null or non-Proposition items end here without emitting.
            if (proposition != null) {
                collector.emit(proposition)
            }
        }
    }
}

private class PropositionSelectionMapper(
    private val upstream: Flow<Proposition>
) : Flow<CaptureActivityUpdate.Proposition> {
    /**
     * Wraps each proposition unchanged, and duplicates pass through as in the activity-type chain.
     */
    override suspend fun collect(collector: FlowCollector<CaptureActivityUpdate.Proposition>) {
        upstream.collect { value ->
            collector.emit(CaptureActivityUpdate.Proposition(value))
        }
    }
}
