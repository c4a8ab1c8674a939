package propositions

import com.zalbetia.mxo.internal.designtime.objects.PropositionsResponseObject
import com.zalbetia.mxo.internal.network.http.HttpResponse
import retrofit2.http.GET
import retrofit2.http.Path

internal interface PropositionsApi {

    /**
     * Sends a request to download proposition data.
     *
     * @param workspaceId The Id of the current Workspace
     * @return HttpResponse<PropositionsResponseObject> object containing root propositions.
     */
    @GET("one/oauth2/services/api/workspaces/{workspace-id}/propositions/roots")
    suspend fun getRoots(
        @Path("workspace-id", encoded = true) workspaceId: String
    ): HttpResponse<PropositionsResponseObject, PropositionsResponseObject>
}
