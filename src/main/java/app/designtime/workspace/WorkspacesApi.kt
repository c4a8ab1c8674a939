package app.designtime.workspace

import com.zalbetia.mxo.internal.designtime.objects.WorkspaceAllResponseObject
import com.zalbetia.mxo.internal.designtime.objects.WorkspaceSingleResponseObject
import com.zalbetia.mxo.internal.network.http.HttpResponse
import lg.f_2
import lg.t_2

interface WorkspacesApi {
    /**
     * Both calls use the same path; fetchWorkspace differs only by passing siteKey as sk.
     */
    @f_2("one/oauth2/services/api/workspaces")
    suspend fun fetchWorkspace(@t_2("sk") siteKey: String):
            HttpResponse<WorkspaceSingleResponseObject, WorkspaceSingleResponseObject>

    @f_2("one/oauth2/services/api/workspaces")
    suspend fun fetchAllWorkspaces():
            HttpResponse<WorkspaceAllResponseObject, WorkspaceAllResponseObject>
}
