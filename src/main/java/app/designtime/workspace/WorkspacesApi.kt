/*
 * Retrofit declarations for the workspaces endpoint, with responses wrapped in HttpResponse; both
 * calls use the same path, and only the single fetch adds the sk query parameter.
 */
package app.designtime.workspace

import com.zalbetia.mxo.internal.designtime.objects.WorkspaceAllResponseObject
import com.zalbetia.mxo.internal.designtime.objects.WorkspaceSingleResponseObject
import com.zalbetia.mxo.internal.network.http.HttpResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface WorkspacesApi {
    @GET("one/oauth2/services/api/workspaces")
    suspend fun fetchWorkspace(@Query("sk") siteKey: String):
            HttpResponse<WorkspaceSingleResponseObject, WorkspaceSingleResponseObject>

    /**
     * Same path without the site key query, used to list all workspaces.
     */
    @GET("one/oauth2/services/api/workspaces")
    suspend fun fetchAllWorkspaces():
            HttpResponse<WorkspaceAllResponseObject, WorkspaceAllResponseObject>
}
