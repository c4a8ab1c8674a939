package identity.config

import java.net.URI

/**
 * One entry of the identity transfer include or exclude list: a literal URI or a pattern.
 */
sealed class TransferMatcher {

    data class UriTransferMatcher(val uri: URI) : TransferMatcher()

    data class RegexTransferMatcher(val regex: Regex) : TransferMatcher()
}
