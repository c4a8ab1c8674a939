/*
 * Declares the Retrofit GET that fetches a workspace's event types; both success and error bodies
 * are typed as EventTypesResponseObject.
 */
package activitytype.datasource

import com.zalbetia.mxo.internal.designtime.objects.EventTypesResponseObject
import com.zalbetia.mxo.internal.network.http.HttpResponse
import retrofit2.http.GET
import retrofit2.http.Path

interface ActivityTypeApi {
    /**
     * With encoded set to true, Retrofit inserts the workspace id into the path without
     * percent-encoding it.
     */
    @GET("one/oauth2/services/api/workspaces/{workspace-id}/events")
    suspend fun getEventTypes(
        @Path(value = "workspace-id", encoded = true) workspaceId: String,
    ): HttpResponse<EventTypesResponseObject, EventTypesResponseObject>
}
