/*
 * Reads the disabled flag from the identity transfer state, returning null when there is no state.
 */
package identity.transfer

import com.zalbetia.mxo.internal.identity.transfer.state.IdentityTransferState

internal object NullableTransferDisabledGetter : (IdentityTransferState?) -> Boolean? {
    override fun invoke(state: IdentityTransferState?): Boolean? =
        state?.isIdentityTransferDisabled
}
