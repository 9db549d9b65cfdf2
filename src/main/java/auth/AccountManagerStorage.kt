/*
 * Stores string values under keys as user data on one Android account, whose type comes from a
 * string resource. Every public operation first resolves that type through getAccountType and does
 * nothing when it is blank; getUserData instead returns "{}". Each operation acts on the first
 * account of that type. setUserData creates the account on demand, deleteUserData clears one key,
 * and removeAccount drops the whole account. RuntimeExceptions from writes and removal are logged
 * and swallowed, so callers are never told of a failure; getUserData has no such guard.
 */
package auth

import android.accounts.Account
import android.accounts.AccountManager
import android.os.Build
import androidx.annotation.VisibleForTesting
import app.context.ContextProvider
import app.logging.ExceptionLogger
import com.weldalia.authentication.sdk.R
import timber.log.Timber

class AccountManagerStorage(
    private val context: ContextProvider,
    private val accountManager: AccountManager
) : AccountStorage {
    /**
     * Writes to the first existing account of the type. If there is none, it adds an account with
     * a fixed uppercased name and then writes. If addAccountExplicitly returns false, nothing is
     * written and no error is raised.
     */
    private fun addOrUpdateAccount(accountType: String, key: String, params: String) {
        Timber.d("addOrUpdateAccount() called with: accountType = [$accountType], key = [$key], params = [$params]")
        val accounts = accountManager.getAccountsByType(accountType)
        if (accounts.isNotEmpty()) {
            accountManager.setUserData(accounts[0], key, params)
        } else {
            val account = Account("exampleid".uppercase(), accountType)
            if (accountManager.addAccountExplicitly(account, "", null)) {
                // Queries again after adding, so the value goes to whichever account of the type
                // is now listed first.
                val createdAccounts = accountManager.getAccountsByType(accountType)
                if (createdAccounts.isNotEmpty()) {
                    accountManager.setUserData(createdAccounts[0], key, params)
                }
            }
        }
    }

    /**
     * Always returns a non-empty string. A blank type, no account, or a null or empty stored value
     * all give "{}". Example: for a key never set, getUserData yields null, orEmpty turns it into
     * "", and the result becomes "{}".
     */
    override fun getUserData(key: String): String {
        var result = "{}"

        val type = getAccountType()
        if (type.isNotBlank()) {
            val accounts = accountManager.getAccountsByType(type)
            if (accounts.isNotEmpty()) {
                result = accountManager.getUserData(accounts[0], key).orEmpty()
                if (result.isEmpty()) {
                    result = "{}"
                }
            }
        }
        return result
    }

    override fun setUserData(key: String, params: String) {
        val type = getAccountType()
        if (type.isBlank()) {
            return
        }

        try {
            addOrUpdateAccount(type, key, params)
        } catch (e: RuntimeException) {
            ExceptionLogger.logHandledException(
                Exception(e),
                mapOf(
                    "Key" to "SilentLoginWebInterface",
                    "Value" to "SilentLoginWebInterface setLocal() failed"
                )
            )
        }
    }

    override fun removeAccount() {
        val type = getAccountType()
        if (type.isBlank()) {
            return
        }

        val accounts = accountManager.getAccountsByType(type)
        if (accounts.isNotEmpty()) {
            try {
                // removeAccountExplicitly exists only from API 22. Older devices use the
                // deprecated form with no callback or handler, so its result is not awaited.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    accountManager.removeAccountExplicitly(accounts[0])
                } else {
                    @Suppress("DEPRECATION") accountManager.removeAccount(accounts[0], null, null)
                }
            } catch (e: RuntimeException) {
                ExceptionLogger.logHandledException(
                    Exception(e),
                    mapOf(
                        "Key" to "DeleteSilentLoginAccountUseCase",
                        "Value" to "DeleteSilentLoginAccountUseCase invoke() failed"
                    )
                )
            }
        }
    }

    override fun deleteUserData(key: String) {
        val type = getAccountType()
        if (type.isBlank()) {
            return
        }

        val accounts = accountManager.getAccountsByType(type)
        if (accounts.isNotEmpty()) {
            try {
                // Writing null as the value removes the key from the account's user data; the
                // account itself stays.
                accountManager.setUserData(accounts[0], key, null)
            } catch (e: RuntimeException) {
                ExceptionLogger.logHandledException(
                    Exception(e),
                    mapOf(
                        "Key" to "SilentLoginWebInterface",
                        "Value" to "SilentLoginWebInterface delLocal() failed"
                    )
                )
            }
        }
    }

    /**
     * Public only for tests. It reads the account type through the ContextProvider from a string
     * resource.
     */
    @VisibleForTesting
    fun getAccountType(): String {
        return context.getResourceString(R.string.trueid_silent_login_account_type)
    }
}
