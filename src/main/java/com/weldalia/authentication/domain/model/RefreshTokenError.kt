/*
 * Models refresh-token failures as a sealed hierarchy of three cases, so a when over them needs no
 * else branch.
 */
package com.weldalia.authentication.domain.model

sealed class RefreshTokenError {
    data class Revoked(
        override val errorCode: String?,
        override val errorMessage: String?
    ) : RefreshTokenError()

    data class AccountRemoved(
        override val errorCode: String?,
        override val errorMessage: String?
    ) : RefreshTokenError()

    data class GeneralError(
        override val errorCode: String?,
        override val errorMessage: String?
    ) : RefreshTokenError()

    /**
     * Declared abstract here so callers can read the code and message without checking the
     * subtype.
     */
    abstract val errorCode: String?
    abstract val errorMessage: String?
}
