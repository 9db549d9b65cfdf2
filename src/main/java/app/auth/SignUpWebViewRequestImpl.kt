/*
 * Builds the sign-up web view request from the configured web sign-up URL. It appends the stored
 * flow and scopes along with fixed jwt_version and root_token parameters.
 */
package app.auth

import auth.AuthPreferenceRepository
import auth.ConfigsModelRepository
import device.DeviceInfo

class SignUpWebViewRequestImpl(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val configsModelRepository: ConfigsModelRepository,
    deviceRepository: DeviceInfo,
) : BaseWebViewRequestBuilder(
    authPreferenceRepository,
    deviceRepository,
),
    SignUpWebViewRequest {

    override fun getBaseUrl(): String = configsModelRepository.getConfigs().webSignUpUrl

    override fun getExtraParams(): String {
        val flow = authPreferenceRepository.flow
        val scope = authPreferenceRepository.scopes
        val jwtVersion = "2"
        // Example: flow "login" and scopes "openid" give
        // "&flow=login&scope=openid&jwt_version=2&root_token=1", which follows the common
        // parameters.
        return "&flow=$flow&scope=$scope&jwt_version=$jwtVersion&root_token=1"
    }
}
