/*
 * Reads the key's user data once, at call time, and returns that value as a one-item flow.
 */
package app.auth

import auth.AccountStorage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class AccountManagerValueProvider(
    private val accountManagerRepository: AccountStorage,
) : AccountValueProvider {

    override fun getValueFlow(key: String): Flow<String> {
        return flowOf(accountManagerRepository.getUserData(key))
    }
}
