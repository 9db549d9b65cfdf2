package app.auth

import auth.AuthPreferenceRepository
import auth.ConfigsModelRepository
import device.DeviceInfo

class WebSignInUrlProviderImpl(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val configsModelRepository: ConfigsModelRepository,
    deviceRepository: DeviceInfo
) : BaseAuthProvider(
    authPreferenceRepository, deviceRepository
), WebSignInUrlProvider {
    override fun getBaseUrl(): String =
        authPreferenceRepository.getTrueIdToken() ?: configsModelRepository.getConfigs().webSignInUrl

    override fun getExtraParams(): String {
        return "&flow=${authPreferenceRepository.getFlow()}"+
                "&scope=${authPreferenceRepository.getDeviceToken()}" +
                "&app_version=${authPreferenceRepository.getAccessToken()}" +
                "&jwt_version=2&root_token=1"
    }

}
