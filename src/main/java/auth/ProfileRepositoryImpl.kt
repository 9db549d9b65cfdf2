/*
 * Wraps two location-posting calls in cold flows: each collection reads the user-info URL from
 * configs, turns the IP address and location into request bodies, posts them and emits the
 * unwrapped body.
 */
package auth

import app.auth.api.LocationApi
import app.util.toRequestBody
import app.util.unwrapBody
import com.weldalia.authentication.data.model.response.ProfileResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ProfileRepositoryImpl (

    private val profileApi: LocationApi,
    private val configsModelRepository: ConfigsModelRepository
) : ProfileRepository {

    override fun getProfile(ipAddress: String, location: String): Flow<ProfileResponse> = flow {
        val url = configsModelRepository.getConfigs().apiGetUserInfoUrl
        val ipAddressRequestBody = ipAddress.toRequestBody()
        val locationRequestBody = location.toRequestBody()
        val response = profileApi.postProfileLocation(
            url,
            ipAddressRequestBody,
            locationRequestBody
        )

        emit(response.unwrapBody())
    }

    /**
     * This uses the same URL and the same two fields as getProfile; it differs only in the API
     * call and in emitting plain text instead of a profile response.
     */
    override fun getLocation(ipAddress: String, location: String): Flow<String> = flow {
        val url = configsModelRepository.getConfigs().apiGetUserInfoUrl
        val ipAddressRequestBody = ipAddress.toRequestBody()
        val locationRequestBody = location.toRequestBody()
        val response = profileApi.postLocationText(url, ipAddressRequestBody, locationRequestBody)
        emit(response.unwrapBody())
    }
}
