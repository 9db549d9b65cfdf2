/*
 * Fills the auth preference store from string resources and device data. Each resource value is
 * copied only when it is not blank, so a blank resource leaves whatever value was stored before
 * unchanged. Device ID, package name, model and app version are always overwritten, and location
 * and IP address are set to fixed values.
 */
package app.auth

import app.context.ContextProvider
import auth.AuthPreferenceRepository
import com.weldalia.authentication.sdk.R
import device.DeviceInfo

class ClientConfigSetup(
        private val contextDataProvider: ContextProvider,
        private val authPreferenceRepository: AuthPreferenceRepository,
        private val deviceRepository: DeviceInfo
) : ClientConfigInitializer {
    /**
     * Reads the resource once and passes it to action only if it has a non-whitespace character;
     * otherwise nothing is written.
     */
    private fun setIfNotBlank(id: Int, action: (String) -> Unit) {
        contextDataProvider.getResourceString(id).also {
            if (it.isNotBlank()) action(it)
        }
    }

    override fun configure() {
        setIfNotBlank(R.string.trueid_client_id) { authPreferenceRepository.clientId = it }
        setIfNotBlank(R.string.trueid_client_secret) { authPreferenceRepository.clientSecret = it }
        setIfNotBlank(R.string.trueid_partner_code) { authPreferenceRepository.partnerCode = it }
        setIfNotBlank(R.string.trueid_client_scope) { authPreferenceRepository.scopes = it }
        setIfNotBlank(R.string.trueid_client_redirect_uri) { authPreferenceRepository.redirectUri = it }
        setIfNotBlank(R.string.trueid_client_flow) { authPreferenceRepository.flow = it }
        setIfNotBlank(R.string.trueid_client_scheme_for_sdk) { authPreferenceRepository.clientScheme = it }
        setIfNotBlank(R.string.trueid_client_environment) { authPreferenceRepository.environment = it }
        setIfNotBlank(R.string.trueid_client_language) { authPreferenceRepository.language = it }

        // These six assignments run unconditionally on every configure call, after the
        // resource-driven ones.
        authPreferenceRepository.deviceId = deviceRepository.androidId()
        authPreferenceRepository.packageName = contextDataProvider.context.packageName
        authPreferenceRepository.deviceModel = deviceRepository.model()
        authPreferenceRepository.appVersion = deviceRepository.appVersion()
        authPreferenceRepository.location = "0,0"
        authPreferenceRepository.ipAddress = "0.0.0.0"
    }
}
