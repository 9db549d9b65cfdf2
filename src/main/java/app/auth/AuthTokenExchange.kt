/*
 * Contract for exchanging a verifier and authorization code for an auth token, as a flow.
 */
package app.auth

import auth2.AuthUtils
import com.weldalia.authentication.domain.model.AuthTokenModel
import kotlinx.coroutines.flow.Flow

interface AuthTokenExchange {
    fun exchangeToken(authUtils: AuthUtils, verifier: String, code: String): Flow<AuthTokenModel>
}
