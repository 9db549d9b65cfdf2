package auth

import com.weldalia.authentication.data.model.response.ExchangeAuthorizationResponse
import kotlinx.coroutines.flow.Flow

/**
 * Token operations exposed as flows of the server's token response.
 */
interface AuthorizationExchangeSource {
    fun refreshToken(refreshToken: String): Flow<ExchangeAuthorizationResponse>
    fun loginWithCode(loginCode: String): Flow<ExchangeAuthorizationResponse>
    fun exchangeCodeForToken(verifier: String, code: String): Flow<ExchangeAuthorizationResponse>
}
