/*
 * Retrofit interface that sends a form-encoded POST to one/oauth2token to request an access token.
 * The caller passes the complete Authorization header value and the grant type, and the response
 * holds either a success or an error object.
 */
package app.auth

import com.zalbetia.mxo.internal.designtime.objects.AuthenticationErrorResponseObject
import com.zalbetia.mxo.internal.designtime.objects.AuthenticationSuccessResponseObject
import com.zalbetia.mxo.internal.network.http.HttpResponse

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

internal interface AuthApi {
    @POST("one/oauth2token")
    @FormUrlEncoded
    suspend fun requestAccessToken(
        @Header("Authorization")
        basicAuthorizationHeader: String,
        @Field("grant_type")
        grantType: String
    ): HttpResponse<AuthenticationSuccessResponseObject, AuthenticationErrorResponseObject>
}
