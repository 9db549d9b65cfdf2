/*
 * Builds the recovery web view request. The base URL is the configured web recovery URL, and the
 * only extra query parameter is the stored flow value.
 */
package app.auth

import auth.AuthPreferenceRepository
import auth.ConfigsModelRepository
import device.DeviceInfo

class RecoveryWebViewRequestImpl(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val configsModelRepository: ConfigsModelRepository,
    deviceRepository: DeviceInfo,
) : BaseWebViewRequestBuilder(
    authPreferenceRepository,
    deviceRepository,
),
    RecoveryWebViewRequest {

    override fun getBaseUrl(): String = configsModelRepository.getConfigs().webRecoveryUrl

    override fun getExtraParams(): String = "&flow=${authPreferenceRepository.flow}"
}
