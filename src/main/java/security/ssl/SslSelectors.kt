/*
 * Reads the sslUpdated flag from the store's security slice, giving false when the slice is
 * missing, through a memoizeSingle selector.
 */
package security.ssl

import app.selector.Selector
import app.store.MapState
import com.zalbetia.mxo.internal.security.SecurityState
import memoize.memoizeSingle

private val stateSelector =
    Selector<MapState, SecurityState?> { state -> state?.getSecurityState() }

internal val sslUpdatedSelector =
    memoizeSingle(stateSelector) { state: SecurityState? -> state?.sslUpdated ?: false }
