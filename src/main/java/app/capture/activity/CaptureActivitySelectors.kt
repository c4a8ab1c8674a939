/*
 * Provides selectors over the capture activity configuration held in AppState, plus a check of
 * whether the edited activity may be saved. Each public selector composes stateProvider, which
 * extracts that state, with a small function object that reads one field. The context and channel
 * selectors also map a reference that has neither id nor name to null. changedSelector combines
 * five of these selectors through memoizeQuint, so the change check receives the edited activity,
 * its proposition, activity type and ElveLor, and the original activity.
 */
package app.capture.activity

import app.activity.ActivityType
import app.selector.createSelector
import app.state.effects.Id
import app.store.AppState
import app.selector.Selector
import capture.activity.http.CaptureActivity
import com.zalbetia.mxo.internal.designtime.capture.activity.state.CaptureActivityConfigurationState
import elvelor.ElveLor
import memoize.memoizeQuint
import proposition.Proposition

internal object CaptureActivitySelectors {
    /**
     * Every derived selector starts from this one, which yields null when no configuration state
     * can be extracted.
     */
    private val stateProvider: Selector<AppState, CaptureActivityConfigurationState?> =
        Selector { state -> createState(state) }

    val activitySelector: Selector<AppState, CaptureActivity?> =
        createSelector(stateProvider, ActivityStateSelector)

    val idSelector: Selector<AppState, Id?> =
        createSelector(stateProvider, IdStateSelector)

    private val secondaryActivitySelector: Selector<AppState, CaptureActivity?> =
        createSelector(stateProvider, SecondaryActivityStateSelector)

    val contextSelector: Selector<AppState, Proposition?> =
        createSelector(stateProvider, ContextStateSelector)

    val channelSelector: Selector<AppState, ElveLor?> =
        createSelector(stateProvider, ChannelStateSelector)

    val pointSelector: Selector<AppState, ActivityType?> =
        createSelector(stateProvider, PointStateSelector)


    /**
     * The order of the selectors must match the parameters of CaptureActivityChangeCheck:
     * activity, proposition, activity type, ElveLor, then the original activity.
     */
    val changedSelector: Selector<AppState, Boolean> =
        memoizeQuint(
            activitySelector,
            contextSelector,
            pointSelector,
            channelSelector,
            secondaryActivitySelector,
            CaptureActivityChangeCheck
        )

    // True when the edited activity is complete enough to save and differs from the original.
    object CaptureActivityChangeCheck : Function5<CaptureActivity?, Proposition?, ActivityType?, ElveLor?, CaptureActivity?, Boolean> {
        override fun invoke(
            captureActivity: CaptureActivity?,
            proposition: Proposition?,
            activityType: ActivityType?,
            elveLor: ElveLor?,
            captureActivityOriginal: CaptureActivity?
        ): Boolean {
            val originalLabel = captureActivityOriginal?.name
            val originalActivityTypeId = captureActivityOriginal?.activityType?.id
            // The original falls back from the proposition id to the ElveLor id in the same way
            // attributeId does below, so both sides compare the same kind of id.
            val originalPropositionId = captureActivityOriginal?.proposition?.id
                ?: captureActivityOriginal?.elveLor?.id
            val originalIsActive = captureActivityOriginal?.completion
            val originalIsEnabled = captureActivityOriginal?.enabled

            val label = captureActivity?.name
            // Ids on the edited activity win over the values selected separately from state, which
            // are used only when the activity lacks them.
            val propositionId = captureActivity?.proposition?.id ?: proposition?.id
            val activityTypeId = captureActivity?.activityType?.id ?: activityType?.id
            val attributeId = propositionId
                ?: captureActivity?.elveLor?.id
                ?: elveLor?.id
            val isActive = captureActivity?.completion
            val isEnabled = captureActivity?.enabled

            // With no original activity, every original value is null, so any non-null field on
            // the edited side counts as a change.
            val isUnchanged =
                originalLabel == label &&
                originalActivityTypeId == activityTypeId &&
                originalPropositionId == attributeId &&
                originalIsActive == isActive &&
                originalIsEnabled == isEnabled

            // Example: with name "A", an attribute id and a type id set, and only enabled flipped
            // from true to false, the result is true; with an empty name it is false whatever else
            // changed.
            return !label.isNullOrEmpty() && attributeId != null && activityTypeId != null && !isUnchanged
        }
    }

    object ActivityStateSelector: Function1<CaptureActivityConfigurationState?, CaptureActivity?> {
        override fun invoke(state: CaptureActivityConfigurationState?): CaptureActivity? =
            state?.captureActivity
    }

    object IdStateSelector: Function1<CaptureActivityConfigurationState?, Id?> {
        override fun invoke(state: CaptureActivityConfigurationState?): Id? =
            state?.existingId
    }

    object SecondaryActivityStateSelector: Function1<CaptureActivityConfigurationState?, CaptureActivity?> {
        override fun invoke(state: CaptureActivityConfigurationState?): CaptureActivity? =
            state?.captureActivityOriginal
    }

    object PointStateSelector: Function1<CaptureActivityConfigurationState?, ActivityType?> {
        override fun invoke(state: CaptureActivityConfigurationState?): ActivityType? =
            state?.activityType
    }

    object ChannelStateSelector: Function1<CaptureActivityConfigurationState?, ElveLor?> {
        override fun invoke(state: CaptureActivityConfigurationState?): ElveLor? {
            val channel = state?.elveLor
            // An ElveLor whose id and name are both null, like one built from null fields, is
            // reported as not chosen.
            return if (channel?.id != null || channel?.name != null) channel else null
        }
    }

    object ContextStateSelector: Function1<CaptureActivityConfigurationState?, Proposition?> {
        override fun invoke(state: CaptureActivityConfigurationState?): Proposition? {
            val context = state?.proposition
            // Same rule as the channel selector: a proposition with neither id nor name counts as
            // absent.
            return if (context?.id != null || context?.name != null) context else null
        }
    }

    private fun createState(state: AppState): CaptureActivityConfigurationState? =
        state.extractState()
}
