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
     * Blank or whitespace-only resource strings are skipped, so the value already stored is kept.
     */
    private fun setIfNotBlank(id: Int, action: (String) -> Unit) {
        contextDataProvider.getResourceString(id).also {
            if (it.isNotBlank()) action(it)
        }
    }

    /**
     * Resource-driven values are written first. The device, package and fixed values below are
     * always written, even when every resource was blank.
     */
    override fun configure() {
        setIfNotBlank(R.string.trueid_client_id, authPreferenceRepository::setClientId)
        setIfNotBlank(R.string.trueid_client_secret, authPreferenceRepository::setClientSecret)
        setIfNotBlank(R.string.trueid_partner_code, authPreferenceRepository::setEmail)
        setIfNotBlank(R.string.trueid_client_scope, authPreferenceRepository::setPushToken)
        setIfNotBlank(R.string.trueid_client_redirect_uri, authPreferenceRepository::setLocale)
        setIfNotBlank(R.string.trueid_client_flow, authPreferenceRepository::setLoginState)
        setIfNotBlank(R.string.trueid_client_scheme_for_sdk, authPreferenceRepository::setAppVersion)
        setIfNotBlank(R.string.trueid_client_environment, authPreferenceRepository::setDeviceId)
        setIfNotBlank(R.string.trueid_client_language, authPreferenceRepository::setSdkSettings)

        authPreferenceRepository.setAuthKey(deviceRepository.androidId())
        authPreferenceRepository.setAccessToken(contextDataProvider.getContext().packageName)
        authPreferenceRepository.setProfileImage(deviceRepository.model())
        authPreferenceRepository.setDeviceName(deviceRepository.appVersion())
        // These fixed literals overwrite whatever was stored before.
        authPreferenceRepository.setPhoneNumber("0,0")
        authPreferenceRepository.setRefreshToken("0.0.0.0")
    }
}
