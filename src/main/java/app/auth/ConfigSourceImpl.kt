package app.auth

import auth.AuthConfigFlow
import kotlinx.coroutines.flow.Flow

/**
 * This class is responsible for observing the configurations.
 * @param configAuthorizationRepository Provides the configs flow.
 */
internal class ConfigSourceImpl(
    private val configAuthorizationRepository: AuthConfigFlow
) :
    ConfigSource {
    /**
     * Passes the repository flow through unchanged, with no decryption or saving.
     */
    override fun observeConfigs(): Flow<String> = configAuthorizationRepository.getFlow()
}
