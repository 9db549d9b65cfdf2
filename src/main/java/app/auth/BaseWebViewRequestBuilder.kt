/*
 * Builds an authorization web view request from a subclass-supplied base URL, followed by a fixed
 * set of query parameters. Those parameters come from the Auth0Model (state, code challenge and
 * method) and the stored auth preferences, and the subclass's extra parameters are appended last.
 * Each request also carries an SDK version header from the device info. Subclasses only choose the
 * base URL and the extra parameters.
 */
package app.auth

import auth.AuthPreferenceRepository
import com.weldalia.authentication.domain.model.Auth0Model
import com.weldalia.authentication.domain.model.WebViewRequestModel
import device.DeviceInfo

abstract class BaseWebViewRequestBuilder(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val deviceRepository: DeviceInfo,
) : WebViewRequestBuilder {

    abstract fun getBaseUrl(): String

    /**
     * This string is appended directly after the common parameters, so it must begin with "&", for
     * example "&flow=x".
     */
    abstract fun getExtraParams(): String

    private fun buildHeaders(): Map<String, String> = mapOf(
        "x-sdk_version" to deviceRepository.sdkVersion(),
    )

    /**
     * Every value is read at build time and inserted as it is, so a preference that changes later
     * only affects requests built afterwards.
     */
    override fun buildWebViewRequest(auth0Model: Auth0Model) =
        WebViewRequestModel(
            url = getBaseUrl() +
                "?device=android" +
                "&state=${auth0Model.state}" +
                "&code_challenge=${auth0Model.codeChallenge}" +
                "&code_challenge_method=${auth0Model.codeMethod}" +
                "&client_id=${authPreferenceRepository.clientId}" +
                "&redirect_uri=${authPreferenceRepository.redirectUri}" +
                "&device_id=${authPreferenceRepository.deviceId}" +
                "&device_model=${authPreferenceRepository.deviceModel}" +
                "&latlong=${authPreferenceRepository.location}" +
                "&ip_address=${authPreferenceRepository.ipAddress}" +
                "&lang=${authPreferenceRepository.language}" +
                getExtraParams(),
            header = buildHeaders(),
        )
}
