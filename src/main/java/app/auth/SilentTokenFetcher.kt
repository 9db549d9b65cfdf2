/*
 * Logs in with a silent token and returns the repository's flow of the result.
 */
package app.auth

import auth.SilentLoginRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class SilentTokenFetcher(
    private val silentTokenRepository: SilentLoginRepository,
) : SilentTokenProvider {

    override fun fetchSilentToken(silentToken: String): Flow<String> {
        // A blank token gives a flow that throws IllegalStateException when collected, not at call
        // time.
        if (silentToken.isBlank()) {
            return flow { throw IllegalStateException("silent token is empty") }
        }

        return silentTokenRepository.loginBySilentToken(silentToken)
    }
}
