/*
 * Declares flows that fetch a profile and a location, both requested with an IP address and a
 * location.
 */
package auth

import com.weldalia.authentication.data.model.response.ProfileResponse
import kotlinx.coroutines.flow.Flow

interface ProfileRepository {
    fun getProfile(ipAddress: String, location: String): Flow<ProfileResponse>
    fun getLocation(ipAddress: String, location: String): Flow<String>
}
