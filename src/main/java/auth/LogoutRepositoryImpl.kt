/*
 * Sends a revoke request to the configured revoke URL and exposes it as a cold Flow that emits the
 * single unwrapped LogoutResponse. The body holds client and device values read from
 * AuthPreferenceRepository at collection time, plus a fixed "by" field set to "app".
 */
package auth

import app.auth.api.AuthApi
import app.util.toRequestBody
import app.util.unwrapBody
import com.weldalia.authentication.data.model.response.LogoutResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class LogoutRepositoryImpl(
    private val authApi: AuthApi,
    private val configsModelRepository: ConfigsModelRepository,
    private val authPreferenceRepository: AuthPreferenceRepository
) : LogoutRepository {
    override fun logout(): Flow<LogoutResponse> = flow {
        emit(
            run {
                // Only ip_address uses a named constant; the other keys are literals, so renaming
                // a field means editing it here directly.
                val bodyMap = hashMapOf(
                    PARAM_IP_ADDRESS to authPreferenceRepository.ipAddress.toRequestBody(),
                    "client_id" to authPreferenceRepository.clientId.toRequestBody(),
                    "device_model" to authPreferenceRepository.deviceModel.toRequestBody(),
                    "latlong" to authPreferenceRepository.location.toRequestBody(),
                    "by" to "app".toRequestBody()
                )
                authApi.logout(
                    configsModelRepository.getConfigs().apiRevokeUrl,
                    bodyMap
                ).unwrapBody()
            }
        )
    }

    private companion object {
        const val PARAM_IP_ADDRESS = "ip_address"
    }
}
