/*
 * Rebuilds the session profile from the payload parsed out of the current access token and keeps
 * the old profile's more value.
 */
package app.auth

import auth.PayloadParser
import auth.SessionRepository
import com.weldalia.authentication.domain.model.ProfileModel

internal class ProfileUpdaterImpl(
    private val sessionRepository: SessionRepository,
    private val extractPayloadRepository: PayloadParser
) : ExtractPayloadUseCase {
    override fun extractPayload() {
        // The old profile is replaced, so fields other than payload and more take ProfileModel
        // defaults.
        sessionRepository.profile = ProfileModel().apply {
            payload = extractPayloadRepository.parsePayload(sessionRepository.accessToken)
            more = sessionRepository.profile?.more
        }
    }
}
