package auth

import app.auth.api.AuthApi
import app.util.toRequestBody
import app.util.unwrapBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * The biometric silent token and its revocation. authApi is the authenticated service, so both
 * requests carry the session's access token.
 */
class SessionAuthRepository(
    private val authApi: AuthApi,
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val configsModelRepository: ConfigsModelRepository
) : SilentLoginRepository {

    /**
     * Cold flow: each collection requests a new silent token and emits the response text, which
     * holds "biometric_token".
     */
    override val silentToken: Flow<String>
        get() = flow {
            val bodyMap = hashMapOf(
                "client_id" to authPreferenceRepository.clientId.toRequestBody(),
                "device_id" to authPreferenceRepository.deviceId.toRequestBody(),
                "device_model" to authPreferenceRepository.deviceModel.toRequestBody(),
                "latlong" to authPreferenceRepository.location.toRequestBody(),
                "ip_address" to authPreferenceRepository.ipAddress.toRequestBody()
            )
            emit(authApi.submitForm(configsModelRepository.getConfigs().apiSilentTokenUrl, bodyMap).unwrapBody())
        }

    /**
     * Revokes the given silent token and emits the response text.
     */
    override fun loginBySilentToken(silentToken: String): Flow<String> = flow {
        val bodyMap = hashMapOf(
            "biometric_token" to silentToken.toRequestBody(),
            "client_id" to authPreferenceRepository.clientId.toRequestBody(),
            "device_id" to authPreferenceRepository.deviceId.toRequestBody()
        )
        emit(authApi.submitFormRaw(configsModelRepository.getConfigs().apiRevokeSilentTokenUrl, bodyMap).unwrapBody())
    }
}
