/*
 * Builds the Thai ID verification web view request from the configured verification URL. It adds
 * the session's access token as the only extra query parameter.
 */
package app.auth

import auth.AuthPreferenceRepository
import auth.ConfigsModelRepository
import auth.SessionRepository
import device.DeviceInfo

class ThaiIdWebViewRequestImpl(
    private val configsModelRepository: ConfigsModelRepository,
    private val sessionRepository: SessionRepository,
    authPreferenceRepository: AuthPreferenceRepository,
    deviceRepository: DeviceInfo,
) : BaseWebViewRequestBuilder(
    authPreferenceRepository,
    deviceRepository,
),
    ThaiIdWebViewRequest {

    override fun getBaseUrl(): String = configsModelRepository.getConfigs().webVerifyThaiIdUrl

    /**
     * The token is read from the session when the request is built, so the URL carries whatever
     * value the session holds at that moment.
     */
    override fun getExtraParams(): String = "&access_token=${sessionRepository.accessToken}"
}
