/*
 * Supplies the base URL and extra query parameters for the web sign-in request, with the shared
 * request building done by BaseWebViewRequestBuilder.
 */
package app.auth

import auth.AuthPreferenceRepository
import auth.ConfigsModelRepository
import device.DeviceInfo

class WebSignInUrlProviderImpl(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val configsModelRepository: ConfigsModelRepository,
    deviceRepository: DeviceInfo
) : BaseWebViewRequestBuilder(
    authPreferenceRepository, deviceRepository
), WebSignInUrlProvider {
    /**
     * A stored url wins even if it is empty; the configs' webSignInUrl is used only when it is
     * null.
     */
    override fun getBaseUrl(): String =
        authPreferenceRepository.url ?: configsModelRepository.getConfigs().webSignInUrl

    override fun getExtraParams(): String {
        // Each parameter starts with "&" and values are inserted unencoded; flow "login" gives
        // "&flow=login&scope=…", and jwt_version and root_token are fixed.
        return "&flow=${authPreferenceRepository.flow}"+
                "&scope=${authPreferenceRepository.scopes}" +
                "&app_version=${authPreferenceRepository.appVersion}" +
                "&jwt_version=2&root_token=1"
    }

}
