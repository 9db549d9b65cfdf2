package app.auth

import auth.AccountStorage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * This class is responsible for Storing and Updating Data at the location.
 * @param accountManagerRepository is  process responsible for managing the storage and updating of the data.
 */
internal class AccountManagerUseCase(
    private val accountManagerRepository: AccountStorage
) : AccountValueWriter {
    /**
     * The write happens when setValue is called, not when the returned flow is collected.
     */
    override fun setValue(key: String, params: String): Flow<Unit> {
        accountManagerRepository.setUserData(
            key,
            params
        )
        // Emits a single Unit, so collectors only see that the call returned.
        return flowOf(Unit)
    }
}
