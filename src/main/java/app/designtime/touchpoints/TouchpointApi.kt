/*
 * Declares the Retrofit touchpoint endpoints for a workspace: list, delete and create. Each is a
 * suspend call returning an HttpResponse typed with the same object for both type arguments. Every
 * path starts from the same workspace-scoped template, and only delete adds a touchpoint id.
 */
package app.designtime.touchpoints

import com.zalbetia.mxo.internal.designtime.objects.TouchpointListResponseObject
import com.zalbetia.mxo.internal.designtime.objects.TouchpointRequestObject
import com.zalbetia.mxo.internal.designtime.objects.TouchpointResponseObject
import com.zalbetia.mxo.internal.network.http.HttpResponse
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Touchpoint endpoints of the services backend.
 *
 * The `@Path` annotation on a method parameter specifies how to insert `workspace-id` and
 * `touchpoint-id` into the path template:
 *
 * ```
 * one/oauth2/services/api/workspaces/{workspace-id}/touchpoints
 * ```
 */
internal interface TouchpointApi {

    /**
     * With encoded = true, the workspace id is inserted as given, without percent-encoding, so
     * callers must pass a value that is already valid in a path.
     */
    @GET("one/oauth2/services/api/workspaces/{workspace-id}/touchpoints")
    public suspend fun listTouchpoints(@Path(value = "workspace-id", encoded = true) workspaceId: String): HttpResponse<TouchpointListResponseObject, TouchpointListResponseObject>

    /**
     * The touchpoint id uses default encoding, so reserved characters in it are percent-encoded,
     * unlike in the workspace id.
     */
    @DELETE("one/oauth2/services/api/workspaces/{workspace-id}/touchpoints/{touchpoint-id}")
    public suspend fun deleteTouchpoint(
        @Path(value = "workspace-id", encoded = true) workspaceId: String,
        @Path("touchpoint-id") touchpointId: String,
    ): HttpResponse<TouchpointResponseObject, TouchpointResponseObject>

    /**
     * The request object is sent as the POST body through whatever converter the Retrofit instance
     * has registered.
     */
    @POST("one/oauth2/services/api/workspaces/{workspace-id}/touchpoints")
    public suspend fun createTouchpoint(
        @Path(value = "workspace-id", encoded = true) workspaceId: String,
        @Body request: TouchpointRequestObject,
    ): HttpResponse<TouchpointResponseObject, TouchpointResponseObject>
}
