/*
 * Supplies custom SDK settings by reading them from the auth preference repository each time it is
 * invoked.
 */
package app.auth

import auth.AuthPreferenceRepository
import com.weldalia.authentication.domain.model.CustomSDKSettings

class AuthPreferenceSdkSettingsProvider(
    private val authPreferenceRepository: AuthPreferenceRepository,
) : CustomSdkSettingsProvider {

    override operator fun invoke(): CustomSDKSettings {
        return authPreferenceRepository.sdkSettings
    }
}
