/*
 * Declares conversion of a refresh token error message into a typed error.
 */
package app.auth

import com.weldalia.authentication.domain.model.RefreshTokenError

interface RefreshTokenErrorMapper {
    fun parseError(errorMessage: String): RefreshTokenError
}
