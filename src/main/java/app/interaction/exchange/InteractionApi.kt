/*
 * Retrofit declaration of the interaction endpoints, in which each suspend method maps to one HTTP
 * call returning an HttpResponse of AuthApiResponse. Every call sends tid, pv and sk as query
 * parameters and the TELEMETRY-IS-AUTOMATIC header. Retrofit leaves out query parameters and
 * headers whose value is null.
 */
package app.interaction.exchange

import app.analytics.model.AnalyticsEvent
import app.analytics.model.AuthApiResponse
import app.analytics.model.ClientInfo
import com.zalbetia.mxo.internal.network.http.HttpResponse
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

internal interface InteractionApi {

    /**
     * The offline endpoint takes an AnalyticsEvent body rather than ClientInfo, and it sends no
     * timestamp header.
     */
    @PUT("one/oauth1/rt/api/2.0/interaction/offline")
    suspend fun sendOfflineInteraction(
        @Query("tid") tid: String?,
        @Query("pv") releaseId: String?,
        @Header("TELEMETRY-IS-AUTOMATIC") isAutomatic: Boolean,
        @Query("sk") sitekey: String?,
        @Body request: AnalyticsEvent,
    ): HttpResponse<AuthApiResponse, AuthApiResponse>

    /**
     * The timestamp header is optional here and is omitted when dateOfInteraction is null.
     */
    @POST("one/oauth1/rt/api/2.0/interaction")
    suspend fun postInteraction(
        @Query("tid") tid: String?,
        @Query("pv") releaseId: String?,
        @Header("X-ONE-Timestamp") dateOfInteraction: Long?,
        @Header("TELEMETRY-IS-AUTOMATIC") isAutomatic: Boolean,
        @Query("sk") sitekey: String?,
        @Body request: ClientInfo,
    ): HttpResponse<AuthApiResponse, AuthApiResponse>

    /**
     * Unlike postInteraction, the timestamp here is a non-null Long, so the X-ONE-Timestamp header
     * is always sent.
     */
    @PUT("one/oauth1/rt/api/2.0/interaction")
    suspend fun putInteraction(
        @Query("tid") tid: String?,
        @Query("pv") releaseId: String?,
        @Header("TELEMETRY-IS-AUTOMATIC") isAutomatic: Boolean,
        @Query("sk") sitekey: String?,
        @Header("X-ONE-Timestamp") interactionDate: Long,
        @Body request: ClientInfo,
    ): HttpResponse<AuthApiResponse, AuthApiResponse>

    /**
     * Same verb and path as putInteraction, but without the timestamp header.
     */
    @PUT("one/oauth1/rt/api/2.0/interaction")
    suspend fun putInteractionProperties(
        @Query("tid") tid: String?,
        @Query("pv") releaseId: String?,
        @Header("TELEMETRY-IS-AUTOMATIC") isAutomatic: Boolean,
        @Query("sk") sitekey: String?,
        @Body request: ClientInfo,
    ): HttpResponse<AuthApiResponse, AuthApiResponse>
}
