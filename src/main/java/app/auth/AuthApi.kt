package app.auth

import com.zalbetia.mxo.internal.designtime.objects.AuthenticationErrorResponseObject
import com.zalbetia.mxo.internal.designtime.objects.AuthenticationSuccessResponseObject
import com.zalbetia.mxo.internal.network.http.HttpResponse

import lg.c_2
import lg.e_2
import lg.i_2
import lg.o_2

/**
 * A suspend call whose response is typed with separate success and error body objects.
 */
internal interface AuthApi {
    @o_2("one/oauth2token")
    @e_2
    suspend fun requestAccessToken(
        @i_2("Authorization")
        authorizationHeader: String,
        @c_2("grant_type")
        grantType: String
    ): HttpResponse<AuthenticationSuccessResponseObject, AuthenticationErrorResponseObject>
}
