package app.capture.activity.http

import com.zalbetia.mxo.internal.designtime.objects.TrackingPointRequestObject
import com.zalbetia.mxo.internal.designtime.objects.TrackingPointResponseObject
import com.zalbetia.mxo.internal.network.http.HttpResponse
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The capture activities (tracking points) of a workspace on the design-time server.
 */
interface CaptureActivityApi {
    @POST("one/oauth2/services/api/workspaces/{workspace-id}/trackingPoints")
    suspend fun createCaptureActivity(
        @Path(value = "workspace-id", encoded = true) workspaceId: String,
        @Body request: TrackingPointRequestObject,
    ): HttpResponse<TrackingPointResponseObject, TrackingPointResponseObject>

    @PUT("one/oauth2/services/api/workspaces/{workspace-id}/trackingPoints/{tracking-point-id}")
    suspend fun updateCaptureActivity(
        @Path(value = "workspace-id", encoded = true) workspaceId: String,
        @Path(value = "tracking-point-id", encoded = true) captureActivityId: String,
        @Body request: TrackingPointRequestObject,
    ): HttpResponse<TrackingPointResponseObject, TrackingPointResponseObject>

    @DELETE("one/oauth2/services/api/workspaces/{workspace-id}/trackingPoints/{tracking-point-id}")
    suspend fun deleteCaptureActivity(
        @Path(value = "workspace-id", encoded = true) workspaceId: String,
        @Path(value = "tracking-point-id", encoded = true) captureActivityId: String,
    ): HttpResponse<TrackingPointResponseObject, TrackingPointResponseObject>

    @GET("one/oauth2/services/api/workspaces/{workspace-id}/trackingPoints/{tracking-point-id}")
    suspend fun retrieveCaptureActivity(
        @Path(value = "workspace-id", encoded = true) workspaceId: String,
        @Path(value = "tracking-point-id", encoded = true) captureActivityId: String,
    ): HttpResponse<TrackingPointResponseObject, TrackingPointResponseObject>
}
