/*
 * Declares Retrofit endpoints that read a workspace's page configuration and read, update and
 * create interactions under a workspace-scoped OAuth2 services path. Each method is a suspend
 * function, so it must be called from a coroutine. Each returns an HttpResponse that uses the same
 * response object for both type parameters. Workspace and interaction ids use encoded = true, so
 * Retrofit inserts them as given without percent-encoding, and callers must pass values already
 * valid in a URL path.
 */
package app.api

import com.zalbetia.mxo.internal.designtime.objects.InteractionConfigurationResponseObject
import com.zalbetia.mxo.internal.designtime.objects.InteractionRequestObject
import com.zalbetia.mxo.internal.designtime.objects.InteractionResponseObject
import com.zalbetia.mxo.internal.network.http.HttpResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

public interface InteractionApi {
    @GET("one/oauth2/services/api/workspaces/{workspace-id}/pageCfg/pages")
    public suspend fun getPages(
        @Path("workspace-id", encoded = true) workspaceId: String,
        @Query("site") site: String
    ): HttpResponse<InteractionConfigurationResponseObject, InteractionConfigurationResponseObject>

    @GET("one/oauth2/services/api/workspaces/{workspace-id}/interactions/{interaction-id}")
    public suspend fun getInteraction(
        @Path("workspace-id", encoded = true) workspaceId: String,
        @Path("interaction-id", encoded = true) interactionId: String
    ): HttpResponse<InteractionResponseObject, InteractionResponseObject>

    @PUT("one/oauth2/services/api/workspaces/{workspace-id}/interactions/{interaction-id}")
    public suspend fun updateInteraction(
        @Path("workspace-id", encoded = true) workspaceId: String,
        @Path("interaction-id", encoded = true) interactionId: String,
        @Body request: InteractionRequestObject
    ): HttpResponse<InteractionResponseObject, InteractionResponseObject>

    /**
     * Creation posts to the collection path without an interaction id, while the PUT above targets
     * an existing id.
     */
    @POST("one/oauth2/services/api/workspaces/{workspace-id}/interactions")
    public suspend fun createInteraction(
        @Path("workspace-id", encoded = true) workspaceId: String,
        @Body request: InteractionRequestObject
    ): HttpResponse<InteractionResponseObject, InteractionResponseObject>
}
