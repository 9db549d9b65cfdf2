/*
 * Describes Retrofit calls that each POST a multipart form to a full URL given per call, with one
 * form part per map entry keyed by part name. The three submit methods return the body as a
 * String, logout parses a LogoutResponse, and the last three parse an
 * ExchangeAuthorizationResponse.
 */
package app.auth.api

import com.weldalia.authentication.data.model.response.ExchangeAuthorizationResponse
import com.weldalia.authentication.data.model.response.LogoutResponse
import java.util.HashMap
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Url

interface AuthApi {

    @Multipart
    @POST
    suspend fun submitForm(
        @Url url: String,
        @PartMap params: HashMap<String, RequestBody>
    ): Response<String>

    @Multipart
    @POST
    suspend fun submitFormRaw(
        @Url url: String,
        @PartMap params: HashMap<String, RequestBody>
    ): Response<String>

    @Multipart
    @POST
    suspend fun submitFormText(
        @Url url: String,
        @PartMap params: HashMap<String, RequestBody>
    ): Response<String>

    @Multipart
    @POST
    suspend fun logout(
        @Url url: String,
        @PartMap params: HashMap<String, RequestBody>
    ): Response<LogoutResponse>

    @Multipart
    @POST
    suspend fun verifyAuthorization(
        @Url url: String,
        @PartMap params: HashMap<String, RequestBody>
    ): Response<ExchangeAuthorizationResponse>

    @Multipart
    @POST
    suspend fun exchangeAuthorization(
        @Url url: String,
        @PartMap params: HashMap<String, RequestBody>
    ): Response<ExchangeAuthorizationResponse>

    @Multipart
    @POST
    suspend fun refreshAuthorization(
        @Url url: String,
        @PartMap params: HashMap<String, RequestBody>
    ): Response<ExchangeAuthorizationResponse>
}
