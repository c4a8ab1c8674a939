/*
 * Three outcomes a security reducer records: no change, SSL update success or failure.
 */
package security.ssl

internal sealed class SecurityAction {
    object NoChange : SecurityAction()
    object Success : SecurityAction()
    object Failure : SecurityAction()
}
