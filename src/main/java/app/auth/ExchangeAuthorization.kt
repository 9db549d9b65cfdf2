/*
 * Declares turning a login code and auth utilities into a flow of token models.
 */
package app.auth

import auth2.AuthUtils
import com.weldalia.authentication.domain.model.AuthTokenModel
import kotlinx.coroutines.flow.Flow

interface ExchangeAuthorization {
    fun exchange(
        authUtils: AuthUtils,
        loginCode: String
    ): Flow<AuthTokenModel>
}
