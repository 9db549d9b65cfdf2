/*
 * Declares a silent-token source and a login that exchanges such a token for text.
 */
package auth

import kotlinx.coroutines.flow.Flow

interface SilentLoginRepository {

    val silentToken: Flow<String>

    fun loginBySilentToken(silentToken: String): Flow<String>
}
