package elvelor

import com.zalbetia.mxo.internal.designtime.objects.DataAdapterAttributeRequestObject
import com.zalbetia.mxo.internal.designtime.objects.DataAdapterAttributeResponseObject
import com.zalbetia.mxo.internal.designtime.objects.DataAdapterAttributesResponseObject
import com.zalbetia.mxo.internal.network.http.HttpResponse
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** The customer attributes (data adapter attributes) of a workspace on the design-time server. */
interface ElveLorApi {

    @POST("one/oauth2/services/api/workspaces/{workspace-id}/dataAdapterAttributes")
    suspend fun create(
        @Path(value = "workspace-id", encoded = true) workspaceId: String,
        @Body request: DataAdapterAttributeRequestObject,
    ): HttpResponse<DataAdapterAttributeResponseObject, DataAdapterAttributeResponseObject>

    @GET("one/oauth2/services/api/workspaces/{workspace-id}/dataAdapterAttributes")
    suspend fun retrieveAll(
        @Path(value = "workspace-id", encoded = true) workspaceId: String,
    ): HttpResponse<DataAdapterAttributesResponseObject, DataAdapterAttributesResponseObject>

    @GET("one/oauth2/services/api/workspaces/{workspace-id}/dataAdapterAttributes/{attribute-id}")
    suspend fun retrieve(
        @Path(value = "workspace-id", encoded = true) workspaceId: String,
        @Path(value = "attribute-id", encoded = true) attributeId: String,
    ): HttpResponse<DataAdapterAttributeResponseObject, DataAdapterAttributeResponseObject>

    @DELETE("one/oauth2/services/api/workspaces/{workspace-id}/dataAdapterAttributes/{attribute-id}")
    suspend fun delete(
        @Path(value = "workspace-id", encoded = true) workspaceId: String,
        @Path(value = "attribute-id", encoded = true) attributeId: String,
    ): HttpResponse<DataAdapterAttributeResponseObject, DataAdapterAttributeResponseObject>
}
