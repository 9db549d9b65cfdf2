/*
 * Builds a key name by joining the stored device id, the client id and the lowercased type name.
 */
package app.auth

import auth.AuthPreferenceRepository
import com.weldalia.authentication.domain.usecase.GeneratePrivateKeyUseCase

class PrivateKeyGenerator(
    private val authPreferenceRepository: AuthPreferenceRepository
) : GeneratePrivateKeyUseCase {

    override fun generateKey(type: GeneratePrivateKeyUseCase.Type): String {
        // With deviceId "d1", clientId "c2" and a type named AUTH, the result is "d1c2_auth"; only
        // the client id is followed by an underscore.
        return "${authPreferenceRepository.deviceId}" +
                "${authPreferenceRepository.clientId}_" +
                type.name.lowercase()
    }
}
