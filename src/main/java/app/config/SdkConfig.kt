package app.config

import app.selector.Selector
import app.store.MapState
import app.user.UserState
import memoize.memoizeSeptet
import java.net.URI

/**
 * Memoized: the UserState is rebuilt only when one of the seven selected inputs changes.
 */
val siteConfigFactory: Selector<MapState, UserState> = memoizeSeptet(getSiteKey(), getBaseUri(), getServerConfig(), getUserId(), getApiKey(), getSharedSecret(), getUserType(), SdkConfigBuilder)

/**
 * A bare host with no scheme parses as a path, so it gets an https prefix. A null uri gives null.
 */
fun UserState.toServerUri(): Thinstance? {
  val optionalBaseUri = this.uri

  // A URI without a scheme but with a path is treated as an https URI
  return if (optionalBaseUri != null && optionalBaseUri.scheme.isNullOrEmpty() && optionalBaseUri.path.isNotEmpty()) Thinstance(URI("https://$optionalBaseUri"))
  else if (optionalBaseUri != null) Thinstance(optionalBaseUri)
  else null
}
