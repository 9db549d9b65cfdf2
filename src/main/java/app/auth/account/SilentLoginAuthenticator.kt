/*
 * Answers only addAccount: it returns a Bundle holding an Intent for SilentLoginActivity under
 * KEY_INTENT, so AccountManager starts that activity instead of getting an account back. Every
 * other operation returns null.
 */
package app.auth.account

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.weldalia.authentication.presentation.login.SilentLoginActivity

/**
 * Account authenticator for the account type of trueid_silent_login_account_type. Adding an
 * account starts SilentLoginActivity, which adds it and answers the response.
 */
class SilentLoginAuthenticator(private val context: Context) : AbstractAccountAuthenticator(context) {

    /**
     * The account type, token type, features and options are not read; each call builds the same
     * intent.
     */
    override fun addAccount(
        response: AccountAuthenticatorResponse?,
        accountType: String?,
        authTokenType: String?,
        requiredFeatures: Array<out String>?,
        options: Bundle?
    ): Bundle {
        // The response travels in the intent so the activity can answer it later, and
        // IS_ADDING_ACCOUNT marks this launch as an account add.
        val intent = Intent(context, SilentLoginActivity::class.java)
            .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
            .putExtra("IS_ADDING_ACCOUNT", true)
        return Bundle().apply { putParcelable(AccountManager.KEY_INTENT, intent) }
    }

    /**
     * This override and every one below it return null.
     */
    override fun editProperties(response: AccountAuthenticatorResponse?, accountType: String?): Bundle? = null

    override fun confirmCredentials(
        response: AccountAuthenticatorResponse?,
        account: Account?,
        options: Bundle?
    ): Bundle? = null

    override fun getAuthToken(
        response: AccountAuthenticatorResponse?,
        account: Account?,
        authTokenType: String?,
        options: Bundle?
    ): Bundle? = null

    override fun getAuthTokenLabel(authTokenType: String?): String? = null

    override fun updateCredentials(
        response: AccountAuthenticatorResponse?,
        account: Account?,
        authTokenType: String?,
        options: Bundle?
    ): Bundle? = null

    override fun hasFeatures(
        response: AccountAuthenticatorResponse?,
        account: Account?,
        features: Array<out String>?
    ): Bundle? = null
}
