/*
 * Declares saving session tokens; both root tokens are optional and default to null.
 */
package app.auth

interface SessionTokenStore {
    fun saveSessionTokens(
        rootAccessToken: String? = null,
        rootRefreshToken: String? = null,
        accessToken: String?,
        refreshToken: String?,
        expireIn: Int,
    )
}
