/*
 * Declares the session state: root and regular token pairs, expiry, cached profile and derived
 * user fields, plus a clear step that takes a completion callback.
 */
package auth

import com.weldalia.authentication.domain.model.ProfileModel

interface SessionRepository {

    var rootAccessToken: String?
    var rootRefreshToken: String?
    var accessToken: String?
    var refreshToken: String?
    var expireIn: Int
    var profile: ProfileModel?
    val userSub: String?
    val loginAccount: String?
    var isValidateProcess: Boolean

    fun clear(onClear: () -> Unit)
}
