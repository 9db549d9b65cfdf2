/*
 * Stores a new session in the session repository and writes a token file when no valid one exists.
 * Access token, refresh token and expiry are always replaced, even with null, and the profile is
 * rebuilt from the access token.
 */
package app.auth

import auth.AuthPreferenceRepository
import auth.PayloadParser
import auth.SessionRepository
import auth2.AuthFileStore
import com.weldalia.authentication.domain.model.ProfileModel

class SessionTokenStoreImpl(
    private val fileExternal: AuthFileStore,
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val extractPayloadRepository: PayloadParser,
    private val sessionRepository: SessionRepository,
) : SessionTokenStore {

    override fun saveSessionTokens(
        rootAccessToken: String?,
        rootRefreshToken: String?,
        accessToken: String?,
        refreshToken: String?,
        expireIn: Int,
    ) {
        // A null root token leaves the stored one in place, so a plain token refresh keeps earlier
        // root tokens.
        if (rootAccessToken != null) {
            sessionRepository.rootAccessToken = rootAccessToken
        }
        if (rootRefreshToken != null) {
            sessionRepository.rootRefreshToken = rootRefreshToken
        }
        sessionRepository.accessToken = accessToken
        sessionRepository.refreshToken = refreshToken
        sessionRepository.expireIn = expireIn
        // The apply block runs before the assignment, so more is copied from the previous profile
        // and only the payload changes; with no previous profile, more is null.
        sessionRepository.profile = ProfileModel().apply {
            payload = extractPayloadRepository.parsePayload(accessToken)
            more = sessionRepository.profile?.more
        }

        // The token file is written only when no valid one exists. Its client id comes from
        // preferences, and missing root tokens are written as empty strings.
        if (!fileExternal.hasValidTokenFile()) {
            fileExternal.writeTokenFile(
                authPreferenceRepository.clientId,
                rootAccessToken ?: "",
                rootRefreshToken ?: "",
            )
        }
    }
}
