/*
 * Retrofit interface with one suspending GET that fetches a workspace's releases, with
 * ReleasesResponseObject as both type arguments of the HttpResponse.
 */
package app.config

import com.zalbetia.mxo.internal.designtime.objects.ReleasesResponseObject
import com.zalbetia.mxo.internal.network.http.HttpResponse
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * An interface to the GET Releases API.
 */
internal interface ReleasesApi {
  /**
   * With encoded = true, Retrofit inserts the workspace ID and flag as given, so the caller must
   * pass URL-safe text.
   */
  @GET("one/oauth2/services/api/workspaces/{workspace-id}/release")
  suspend fun fetchReleases(
    @Path("workspace-id", encoded = true) workspaceId: String,
    @Query("include-launchpad", encoded = true) includeLaunchpad: Boolean
  ): HttpResponse<ReleasesResponseObject, ReleasesResponseObject>
}
