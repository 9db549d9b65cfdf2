/*
 * Exchanges an authorization code for tokens by passing the verifier and code to the exchange
 * source and converting each response with the inherited mapper.
 */
package app.auth

import auth.AuthorizationExchangeSource
import auth2.AuthUtils
import com.weldalia.authentication.domain.model.AuthTokenModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class AuthTokenExchangeImpl(
    private val exchangeTokenRepository: AuthorizationExchangeSource
) : AuthTokenExchange, AuthTokenMapper() {

    override fun exchangeToken(
        authUtils: AuthUtils,
        verifier: String,
        code: String
    ): Flow<AuthTokenModel> {
        // Conversion runs for each emitted response when the returned flow is collected, not when
        // exchangeToken is called.
        return exchangeTokenRepository
            .exchangeCodeForToken(
                verifier = verifier,
                code = code
            )
            .map { response ->
                toAuthTokenModel(response)
            }
    }
}
