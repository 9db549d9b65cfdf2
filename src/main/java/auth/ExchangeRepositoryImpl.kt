/*
 * Builds request bodies for three token calls on the auth API and exposes each as a cold Flow that
 * emits the single unwrapped response. Each body combines the caller's arguments, client and
 * device values read from AuthPreferenceRepository when the flow is collected, and fixed values
 * from the companion object. The target URL comes from ConfigsModelRepository. Nothing is cached,
 * so every collection rebuilds the body and sends a new request.
 */
package auth

import app.auth.api.AuthApi
import app.util.toRequestBody
import app.util.unwrapBody
import com.weldalia.authentication.data.model.response.ExchangeAuthorizationResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Holds no mutable state of its own, so one instance can serve concurrent collectors.
 */
class ExchangeRepositoryImpl(
    private val exchangeApi: AuthApi,
    private val configsModelRepository: ConfigsModelRepository,
    private val authPreferenceRepository: AuthPreferenceRepository
) : AuthorizationExchangeSource {

    /**
     * Exchanges an authorization code and its verifier for tokens, sending grant_type
     * "authorization_code" and the stored redirect URI along with the client and device fields.
     */
    override fun exchangeCodeForToken(
        verifier: String,
        code: String
    ): Flow<ExchangeAuthorizationResponse> = flow {
        // The run block only scopes the body map. Because there is a single emit, the flow
        // completes after one value, and any exception thrown while building or sending propagates
        // to the collector.
        emit(
            run {
                // hashMapOf keeps one value per key and no insertion order. Each value, stored or
                // fixed, goes through the same toRequestBody conversion.
                val bodyMap = hashMapOf(
                    PARAM_CODE to code.toRequestBody(),
                    PARAM_CODE_VERIFIER to verifier.toRequestBody(),
                    PARAM_CLIENT_ID to authPreferenceRepository.clientId.toRequestBody(),
                    PARAM_DEVICE_ID to authPreferenceRepository.deviceId.toRequestBody(),
                    PARAM_DEVICE_MODEL to authPreferenceRepository.deviceModel.toRequestBody(),
                    PARAM_LAT_LONG to authPreferenceRepository.location.toRequestBody(),
                    PARAM_IP_ADDRESS to authPreferenceRepository.ipAddress.toRequestBody(),
                    PARAM_REDIRECT_URL to authPreferenceRepository.redirectUri.toRequestBody(),
                    PARAM_GRANT_TYPE to PARAM_GRANT_TYPE_VALUE.toRequestBody(),
                    PARAM_ROOT_TOKEN to PARAM_ROOT_TOKEN_VALUE.toRequestBody(),
                    PARAM_JWT_VERSION to PARAM_JWT_VERSION_VALUE.toRequestBody()
                )
                // The token URL is read from the configs on every request, so a config change applies
                // to the next collection.
                exchangeApi.exchangeAuthorization(
                    configsModelRepository.getConfigs().apiGetTokenUrl,
                    bodyMap
                ).unwrapBody()
            }
        )
    }

    /**
     * Login by code sends only four fields: the code, the stored scopes and the two fixed
     * root_token and jwt_version values. It sends no client, device or grant_type fields.
     */
    override fun loginWithCode(
        loginCode: String
    ): Flow<ExchangeAuthorizationResponse> = flow {
        emit(
            run {
                val bodyMap = hashMapOf(
                    PARAM_LOGIN_CODE to loginCode.toRequestBody(),
                    PARAM_SCOPE to authPreferenceRepository.scopes.toRequestBody(),
                    PARAM_ROOT_TOKEN to PARAM_ROOT_TOKEN_VALUE.toRequestBody(),
                    PARAM_JWT_VERSION to PARAM_JWT_VERSION_VALUE.toRequestBody()
                )
                exchangeApi.refreshAuthorization(
                    configsModelRepository.getConfigs().apiGetTokenUrl,
                    bodyMap
                ).unwrapBody()
            }
        )
    }

    /**
     * The refresh body uses grant_type "refresh_token" and adds scope. Unlike the code exchange,
     * it sends no redirect URI and no root_token.
     */
    override fun refreshToken(
        refreshToken: String
    ): Flow<ExchangeAuthorizationResponse> = flow {
        emit(
            run {
                val bodyMap = hashMapOf(
                    PARAM_REFRESH_TOKEN to refreshToken.toRequestBody(),
                    PARAM_CLIENT_ID to authPreferenceRepository.clientId.toRequestBody(),
                    PARAM_DEVICE_ID to authPreferenceRepository.deviceId.toRequestBody(),
                    PARAM_DEVICE_MODEL to authPreferenceRepository.deviceModel.toRequestBody(),
                    PARAM_LAT_LONG to authPreferenceRepository.location.toRequestBody(),
                    PARAM_IP_ADDRESS to authPreferenceRepository.ipAddress.toRequestBody(),
                    PARAM_SCOPE to authPreferenceRepository.scopes.toRequestBody(),
                    PARAM_GRANT_TYPE to PARAM_GRANT_TYPE_REFRESH_VALUE.toRequestBody(),
                    PARAM_JWT_VERSION to PARAM_JWT_VERSION_VALUE.toRequestBody()
                )
                exchangeApi.verifyAuthorization(
                    configsModelRepository.getConfigs().apiGetTokenUrl,
                    bodyMap
                ).unwrapBody()
            }
        )
    }

    /**
     * Form field names shared by the three bodies, plus the constant values some fields carry. The
     * values are strings because each one is converted to a request body just like the caller's
     * input.
     */
    private companion object {
        const val PARAM_REFRESH_TOKEN = "refresh_token"
        const val PARAM_CODE = "code"
        const val PARAM_CODE_VERIFIER = "code_verifier"
        const val PARAM_CLIENT_ID = "client_id"
        const val PARAM_DEVICE_ID = "device_id"
        const val PARAM_DEVICE_MODEL = "device_model"
        const val PARAM_LAT_LONG = "latlong"
        const val PARAM_IP_ADDRESS = "ip_address"
        const val PARAM_REDIRECT_URL = "redirect_uri"
        const val PARAM_GRANT_TYPE = "grant_type"
        const val PARAM_GRANT_TYPE_VALUE = "authorization_code"
        /**
         * Same text as PARAM_REFRESH_TOKEN, but a different role: that constant is a key, and this
         * one is the value of grant_type.
         */
        const val PARAM_GRANT_TYPE_REFRESH_VALUE = "refresh_token"
        const val PARAM_ROOT_TOKEN = "root_token"
        const val PARAM_ROOT_TOKEN_VALUE = "1"
        const val PARAM_JWT_VERSION = "jwt_version"
        const val PARAM_JWT_VERSION_VALUE = "2"
        const val PARAM_SCOPE = "scope"
        const val PARAM_LOGIN_CODE = "login_code"
    }
}
