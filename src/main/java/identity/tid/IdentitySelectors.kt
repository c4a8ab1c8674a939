package identity.tid

import app.runtime.TransactionId
import app.selector.Selector
import app.selector.createSelector
import app.store.AppState
import com.zalbetia.mxo.internal.identity.IdentityState
import memoize.nullable.memoizeSingleNullable

/**
 * A null AppState maps to a null IdentityState, so every selector below must accept null.
 */
private val stateSelector: Selector<AppState, IdentityState?> = Selector {
    it.toIdentityState()
}

/**
 * Selector that extracts only the Transaction ID, as text, from the [IdentityState].
 */
val tidSelector: Selector<AppState, String> = stateSelector.createSelector(TidTextMapper)

/**
 * Selector that extracts the loading flag for TID loading from the [IdentityState].
 */
private val flagSelector = stateSelector.createSelector(FlagMapper)

/**
 * Selector that extracts only the Transaction ID from the [IdentityState].
 */
val tidValueSelector: Selector<AppState, TransactionId?> = memoizeSingleNullable(stateSelector, TidMapper)

/**
 * Extension that reduces a nullable [AppState] into its [IdentityState].
 */
private fun AppState?.toIdentityState(): IdentityState? = this?.let { state ->
    state.getIdentityState()
}

/**
 * A mapping function that extracts only one value from the [IdentityState].
 */
private object TidMapper : Function1<IdentityState?, TransactionId?> {
    private fun IdentityState?.tid() = this?.tid
    override fun invoke(state: IdentityState?): TransactionId? {
        return state.tid()
    }
}

/**
 * A mapping function that extracts only one value from the [IdentityState].
 */
private object FlagMapper : Function1<IdentityState?, Boolean> {
    /**
     * No identity state counts as not loading.
     */
    private fun IdentityState?.flag() = this?.isLoadingTid ?: false
    override fun invoke(state: IdentityState?) = state.flag()
}

/**
 * A mapping function that extracts only one value from the [IdentityState].
 */
private object TidTextMapper : Function1<IdentityState?, String> {
    /**
     * Falls back to an empty string when the state or its TID is missing, so tidSelector never
     * yields null.
     */
    private fun IdentityState?.tid() = this?.tid?.value ?: ""
    override fun invoke(state: IdentityState?) = state.tid()
}
