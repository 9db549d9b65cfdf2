/*
 * POSTs an IP address and a location as the multipart parts ip_address and latlong to a URL given
 * per call.
 */
package app.auth.api

import com.weldalia.authentication.data.model.response.ProfileResponse
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

interface LocationApi {

    @Multipart
    @POST
    suspend fun postProfileLocation(
        @Url url: String,
        @Part("ip_address") ipAddress: RequestBody,
        @Part("latlong") location: RequestBody
    ): Response<ProfileResponse>

    /**
     * Sends the same request as postProfileLocation, but keeps the reply body as a String instead
     * of a parsed ProfileResponse.
     */
    @Multipart
    @POST
    suspend fun postLocationText(
        @Url url: String,
        @Part("ip_address") ipAddress: RequestBody,
        @Part("latlong") location: RequestBody
    ): Response<String>
}
