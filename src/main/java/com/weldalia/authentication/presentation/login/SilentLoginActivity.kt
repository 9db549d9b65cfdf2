/*
 * Serves an AccountManager add-account request without showing any UI: it reads the authenticator
 * response from the intent, optionally creates the account and its token, then closes at once.
 * finish() reports back to the waiting caller, returning the stored bundle when an account was
 * added and a cancel error otherwise.
 */
package com.weldalia.authentication.presentation.login

import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.weldalia.authentication.sdk.R
import java.util.Locale

class SilentLoginActivity : AppCompatActivity() {

    private var resultBundle: Bundle? = null

    private var accountResponse: AccountAuthenticatorResponse? = null

    private fun setResultBundle(result: Bundle?) {
        resultBundle = result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        accountResponse =
            intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE)

        // Tells the waiting caller that the request is still being handled.
        accountResponse?.onRequestContinued()
        val accountType = getString(R.string.trueid_silent_login_account_type)
        // A blank account-type resource skips account creation, so finish() reports a cancel.
        if (accountType.isNotBlank()) {
            val accountManager = AccountManager.get(this)
            val newAccount = Account("trueid".uppercase(Locale.ENGLISH), accountType)

            // The account and token are written, and the intent extras returned as the result,
            // only when the intent flags an add-account call.
            if (intent.getBooleanExtra("IS_ADDING_ACCOUNT", false)) {
                accountManager.addAccountExplicitly(newAccount, "", null)
                accountManager.setAuthToken(newAccount, "Full access", "")
                setResultBundle(intent.extras)
            }
        }

        finish()
    }

    override fun finish() {
        accountResponse?.let {
            // The response is answered only once; clearing it makes a repeated finish() send
            // nothing.
            if (resultBundle != null) {
                it.onResult(resultBundle)
            } else {
                it.onError(AccountManager.ERROR_CODE_CANCELED, "canceled")
            }
            accountResponse = null
        }
        super.finish()
    }
}
