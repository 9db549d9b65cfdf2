/*
 * Logs out by removing the stored account through the injected account storage.
 */
package app.auth

import auth.AccountStorage

class AccountLogoutAction(
        private val accountManagerRepository: AccountStorage
) : LogoutAction {
    override fun invoke() {
        accountManagerRepository.removeAccount()
    }
}
