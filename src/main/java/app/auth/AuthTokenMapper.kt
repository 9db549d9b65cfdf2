/*
 * Converts a token exchange response into the domain auth token model, copying all four tokens as
 * they are.
 */
package app.auth

import com.weldalia.authentication.data.model.response.ExchangeAuthorizationResponse
import com.weldalia.authentication.domain.model.AuthTokenModel

open class AuthTokenMapper {
    /**
     * trueMoney is true only when the response field equals "register"; a null expiresIn becomes
     * 0.
     */
    fun toAuthTokenModel(response: ExchangeAuthorizationResponse): AuthTokenModel =
        AuthTokenModel(
            rootAccessToken = response.rootAccessToken,
            rootRefreshToken = response.rootRefreshToken,
            accessToken = response.accessToken,
            refreshToken = response.refreshToken,
            trueMoney = response.trueMoney == "register",
            expiresIn = response.expiresIn ?: 0,
        )
}
