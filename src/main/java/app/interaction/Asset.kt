/*
 * Content value with optional markup and content URI, a set of responses and a MIME type that
 * defaults to UNKNOWN.
 */
package app.interaction

import java.net.URI

data class Asset(

 val markup : String? = null,

 val responses : Set<AssetResponse> = emptySet(),

 val mimeType: MimeType = MimeType.UNKNOWN,

 val contentUrl: URI? = null

 ) {

 override fun toString(): String =
  "MXOAsset(markup=$markup, responses=$responses, mimeType=$mimeType, contentUrl=$contentUrl)"

}
