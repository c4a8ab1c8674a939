/*
 * One possible response to an asset. Every field is optional: sentiment defaults to UNKNOWN and
 * the others default to null. toString prints every field.
 */
package app.interaction

import java.net.URI

data class AssetResponse(

 val code: ResponseCode? = null,

 val sentiment: Sentiment = Sentiment.UNKNOWN,

 val label: AuthorizationAction? = null,

 val imageUrl: URI? = null,

 val targetUrl: URI? = null,

 val target: ResponseTarget? = null
) {

 override fun toString(): String =
  "MXOAssetResponse(code=$code, sentiment=$sentiment, label=$label, imageUrl=$imageUrl, targetUrl=$targetUrl, target=$target)"

}
