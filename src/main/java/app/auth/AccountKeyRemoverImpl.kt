/*
 * Deletes the key's user data at call time, not on collection, then returns a flow emitting Unit
 * once.
 */
package app.auth

import auth.AccountStorage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class AccountKeyRemoverImpl(
    private val accountManagerRepository: AccountStorage,
) : AccountKeyRemover {

    override fun removeAccountKey(key: String): Flow<Unit> {
        accountManagerRepository.deleteUserData(key)
        return flowOf(Unit)
    }
}
