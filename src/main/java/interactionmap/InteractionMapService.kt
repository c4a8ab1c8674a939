/*
 * Retrofit GET for the interaction map. The previous ETag goes in if-none-match so the server can
 * report no change, and Retrofit omits null header and query values.
 */
package interactionmap

import app.analytics.model.InteractionMapResponseObject
import com.zalbetia.mxo.internal.network.http.HttpResponse
import com.zalbetia.mxo.internal.network.http.NothingBody
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

internal interface InteractionMapService {

    @GET("one/rt/js/interaction-map")
    suspend fun fetch(
        @Header("if-none-match") eTag: String?,
        @Query("pv") pageViewId: String?,
        @Query("siteKey") siteContextId: String,
        @Query("uri") uri: String
    ): HttpResponse<InteractionMapResponseObject, NothingBody>
}
