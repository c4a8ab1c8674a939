package app.capture.attribute

import com.zalbetia.mxo.internal.designtime.objects.CapturePointRequestObject
import com.zalbetia.mxo.internal.designtime.objects.CapturePointResponseObject
import com.zalbetia.mxo.internal.network.http.HttpResponse
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The capture attributes (capture points) of a workspace on the design-time server.
 */
interface CaptureAttributeApi {
    @POST("one/oauth2/services/api/workspaces/{workspace-id}/capturePoints")
    suspend fun create(
        @Path(value = "workspace-id", encoded = true) workspaceId: String,
        @Body request: CapturePointRequestObject,
    ): HttpResponse<CapturePointResponseObject, CapturePointResponseObject>

    @PUT("one/oauth2/services/api/workspaces/{workspace-id}/capturePoints/{capture-point-id}")
    suspend fun update(
        @Path(value = "workspace-id", encoded = true) workspaceId: String,
        @Path(value = "capture-point-id", encoded = true) captureAttributeId: String,
        @Body request: CapturePointRequestObject,
    ): HttpResponse<CapturePointResponseObject, CapturePointResponseObject>

    @DELETE("one/oauth2/services/api/workspaces/{workspace-id}/capturePoints/{capture-point-id}")
    suspend fun delete(
        @Path(value = "workspace-id", encoded = true) workspaceId: String,
        @Path(value = "capture-point-id", encoded = true) captureAttributeId: String,
    ): HttpResponse<CapturePointResponseObject, CapturePointResponseObject>

    @GET("one/oauth2/services/api/workspaces/{workspace-id}/capturePoints/{capture-point-id}")
    suspend fun retrieve(
        @Path(value = "workspace-id", encoded = true) workspaceId: String,
        @Path(value = "capture-point-id", encoded = true) captureAttributeId: String,
    ): HttpResponse<CapturePointResponseObject, CapturePointResponseObject>
}
