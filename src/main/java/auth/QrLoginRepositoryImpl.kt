/*
 * Performs a QR-code login as a cold flow. On collection it reads the QR endpoint from configs,
 * builds a form from the scanned data plus the stored session and device values, submits it and
 * emits the unwrapped text response.
 */
package auth

import app.auth.api.AuthApi
import app.util.toRequestBody
import app.util.unwrapBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class QrLoginRepositoryImpl(
    private val exchangeApi: AuthApi,
    private val configsModelRepository: ConfigsModelRepository,
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val sessionRepository: SessionRepository
) : QrLoginRepository {

    override fun loginByQrCode(qrData: String): Flow<String> = flow {
        val url = configsModelRepository.getConfigs().apiAuthQrCode
        // A missing refresh token is sent as an empty field rather than left out, so the form
        // always carries the same nine keys, and grant_type is fixed to qr_code.
        val bodyMap = hashMapOf(
            "qr_data" to qrData.toRequestBody(),
            "refresh_token" to (sessionRepository.refreshToken ?: "").toRequestBody(),
            "client_id" to authPreferenceRepository.clientId.toRequestBody(),
            "device_id" to authPreferenceRepository.deviceId.toRequestBody(),
            "device_model" to authPreferenceRepository.deviceModel.toRequestBody(),
            "latlong" to authPreferenceRepository.location.toRequestBody(),
            "ip_address" to authPreferenceRepository.ipAddress.toRequestBody(),
            "scope" to authPreferenceRepository.scopes.toRequestBody(),
            "grant_type" to "qr_code".toRequestBody()
        )
        val tokenResponse = exchangeApi.submitFormText(url, bodyMap)
        emit(tokenResponse.unwrapBody())
    }
}
