package app.auth

import auth.AuthPreferenceRepository
import auth.ProfileRepository
import kotlinx.coroutines.flow.Flow

class ProfileKeyFlowSource(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val profileRepository: ProfileRepository,
) : ProfileKeyFlowProvider {

    /**
     * This is a getter, so IP address and location are read again on every access.
     */
    override val profileKeyFlow: Flow<String>
        get() =
            profileRepository.getLocation(
                authPreferenceRepository.ipAddress,
                authPreferenceRepository.location,
            )
}
