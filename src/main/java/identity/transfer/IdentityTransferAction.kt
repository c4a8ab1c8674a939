/*
 * Actions for the identity transfer reducer; the one action sets the disabled flag.
 */
package identity.transfer

internal sealed class IdentityTransferAction {
    data class UpdateIdentityTransferDisabled(val disable: Boolean) : IdentityTransferAction()
}
