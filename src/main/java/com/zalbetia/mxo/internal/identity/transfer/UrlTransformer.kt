/*
 * A contract for mapping a nullable URL string to a possibly rewritten one.
 */
package com.zalbetia.mxo.internal.identity.transfer

interface UrlTransformer {

    fun transformUrl(url: String?): String?
}
