/*
 * Exchanges a refresh token through the exchange source and maps each emitted token onto an
 * AuthTokenModel. A missing expiresIn becomes 0.
 */
package app.auth

import auth.AuthorizationExchangeSource
import com.weldalia.authentication.domain.model.AuthTokenModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class RefreshTokenUseCaseImpl(private val exchangeTokenRepository: AuthorizationExchangeSource) :
    RefreshTokenUseCase {

    override fun exchangeRefreshToken(refreshToken: String): Flow<AuthTokenModel> {
        // An empty token never reaches the repository, and the returned flow throws
        // IllegalStateException with the message below when it is collected.
        if (refreshToken.isEmpty()) return flow { error(MISSING_REFRESH_TOKEN_ERROR) }
        // The repository call runs as soon as this method is called, and only the collection of
        // its flow is deferred until the returned flow is collected.
        val refreshTokenResponse = exchangeTokenRepository.refreshToken(refreshToken)
        return flow {
            refreshTokenResponse.collect { authToken ->
                emit(
                    AuthTokenModel(
                        accessToken = authToken.accessToken,
                        refreshToken = authToken.refreshToken,
                        expiresIn = authToken.expiresIn ?: 0,
                    ),
                )
            }
        }
    }

    companion object {
        private const val MISSING_REFRESH_TOKEN_ERROR = "(4053) Missing refresh_token parameter."
    }
}
