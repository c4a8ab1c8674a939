/*
 * Selectors read the identity transfer state out of the map state and expose its disabled flag in
 * two forms. One is memoized and defaults to false; the other stays nullable.
 */
package identity.transfer

import app.selector.Selector
import app.selector.createSelector
import app.store.MapState
import com.zalbetia.mxo.internal.identity.transfer.state.IdentityTransferState
import memoize.memoizeSingle

/**
 * A null map state yields null.
 */
private val identityTransferSelector: Selector<MapState, IdentityTransferState?> = Selector { state ->
    state?.getIdentityTransferState()
}

val transferDisabledSelector: Selector<MapState, Boolean> =
    memoizeSingle(identityTransferSelector, TransferDisabledGetter)

private val nullableTransferDisabledSelector: Selector<MapState, Boolean?> =
    createSelector(identityTransferSelector, NullableTransferDisabledGetter)
