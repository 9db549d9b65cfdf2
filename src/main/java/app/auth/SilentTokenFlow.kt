/*
 * Supplies the silent-login token flow straight from the silent login repository.
 */
package app.auth

import auth.SilentLoginRepository
import kotlinx.coroutines.flow.Flow

class SilentTokenFlow(private val silentTokenRepository: SilentLoginRepository) : TokenFlowProvider {
    override fun invoke(): Flow<String> = silentTokenRepository.silentToken
}
