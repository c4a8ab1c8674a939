/*
 * Collects URL parts in mutable fields and turns them into an http Url through the located
 * RequestFactory. build returns null unless base, query, path and fragment are all non-empty and
 * settings is set. It also returns null when no factory is registered.
 */
package app.preview

import app.config.ExperienceStatus
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import http.RequestFactory
import http.Url

class UrlBuilder {

    var baseUrl: String? = null
    var query: String? = null
    var path: String? = null
    var fragment: String? = null
    var settings: ExperienceStatus? = null

    fun build(): Url? {
        return if (!baseUrl.isNullOrEmpty() && !query.isNullOrEmpty() && !path.isNullOrEmpty() && !fragment.isNullOrEmpty() && settings != null) {
            val locator = ServiceLocator.instance
            val factory = locator?.locate(
                ServiceLocatorKeyCommon.COMMON_HTTP_URL_FACTORY
            ) as? RequestFactory ?: return null
            // With base "b/", path "p", query "q=1", monitor argument "m=2" and fragment "f" this
            // gives "b/p?q=1&m=2#f", since trailing slashes on the base are trimmed.
            val url = getUrl(baseUrl, query, path, fragment, settings?.monitorQueryArg)

            return factory.create(url)
        } else {
            return null
        }
    }

    /** The base, the path below it, the query with the status argument, and the fragment. */
    private fun getUrl(baseUrl: String?, query: String?, path: String?, fragment: String?, status: String?): String =
        "${baseUrl?.trimEnd('/')}/$path?$query&$status#$fragment"
}
