/*
 * Contract for exchanging a refresh token for a flow of token models.
 */
package app.auth

import com.weldalia.authentication.domain.model.AuthTokenModel
import kotlinx.coroutines.flow.Flow

interface RefreshTokenUseCase {
    fun exchangeRefreshToken(refreshToken: String): Flow<AuthTokenModel>
}
