/*
 * Sealed type for HTTP request methods: singletons for the six common verbs plus a Dynamic wrapper
 * for any other name, each reporting its wire name through getName.
 */
package http

sealed class HttpMethod {

    abstract fun getName(): String

    object Get : HttpMethod() {
        override fun getName(): String {
            return "GET"
        }
    }

    object Post : HttpMethod() {
        override fun getName(): String {
            return "POST"
        }
    }

    object Put : HttpMethod() {
        override fun getName(): String {
            return "PUT"
        }
    }

    object Head : HttpMethod() {
        override fun getName(): String {
            return "HEAD"
        }
    }

    object Delete : HttpMethod() {
        override fun getName(): String {
            return "DELETE"
        }
    }

    object Patch : HttpMethod() {
        override fun getName(): String {
            return "PATCH"
        }
    }

    /**
     * Dynamic keeps the string exactly as given, so its name may be in any case; as a data class,
     * two Dynamic values holding equal strings compare equal.
     */
    data class Dynamic(private val value: String) : HttpMethod() {
        override fun getName(): String {
            return value
        }
    }

    companion object {

        fun parse(method: String): HttpMethod {
            // Matching ignores case, so "Post" and "POST" both give the Post singleton; anything
            // else, such as "OPTIONS", becomes Dynamic("OPTIONS") with the caller's original
            // spelling.
            return when (method.lowercase()) {
                "get" -> Get
                "post" -> Post
                "put" -> Put
                "head" -> Head
                "delete" -> Delete
                "patch" -> Patch
                else -> Dynamic(method)
            }
        }
    }
}
