/*
 * Drives the silent-login account authenticator the way the platform would. It finds the bound
 * service through the manifest and calls addAccount over the Binder interface. It then launches
 * the activity the authenticator returns and checks both the resulting account and the order of
 * the callbacks on the response object.
 */
package jobs

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.IAccountAuthenticator
import android.accounts.IAccountAuthenticatorResponse
import android.app.Service
import android.content.Intent
import android.os.Bundle
import com.weldalia.authentication.presentation.login.SilentLoginActivity
import com.weldalia.authentication.sdk.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    /** J18: Android binds the manifest's authenticator service; adding an account goes through SilentLoginActivity, which adds it. */
    @Test
    fun addingTheSilentLoginAccount() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER)
        val type = app.getString(R.string.trueid_silent_login_account_type)

        // What Android does: find the service that answers the authenticator action, bind it.
        val bind = Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.packageName)
        // single() fails the test unless exactly one service in the app answers the authenticator
        // action, so a missing or duplicated manifest entry shows up here.
        val serviceName = app.packageManager.queryIntentServices(bind, 0).single().serviceInfo.name
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(Class.forName(serviceName) as Class<Service>, bind).create().get()
        val authenticator = IAccountAuthenticator.Stub.asInterface(service.onBind(bind))

        val answers = mutableListOf<String>()
        var started: Intent? = null
        // Records each callback as a word so the final assertion can check their order; an
        // onResult that carries KEY_INTENT also keeps that intent for launching.
        val response = object : IAccountAuthenticatorResponse.Stub() {
            override fun onResult(value: Bundle?) {
                val intent = value?.getParcelable<Intent>(AccountManager.KEY_INTENT)
                if (intent != null) started = intent
                answers += if (intent != null) "intent" else "result"
            }
            override fun onRequestContinued() {
                answers += "continued"
            }
            override fun onError(errorCode: Int, errorMessage: String?) {
                answers += "error $errorCode"
            }
        }
        authenticator.addAccount(response, type, null, null, Bundle())
        // started stays null if addAccount returned no intent; setup runs the activity's
        // lifecycle, after which the account must exist.
        Robolectric.buildActivity(SilentLoginActivity::class.java, started).setup()

        assertEquals(listOf(Account("TRUEID", type)), AccountManager.get(app).getAccountsByType(type).toList())
        // The intent answer comes first, and continued and the final result must follow it once
        // the login activity has run.
        assertEquals(listOf("intent", "continued", "result"), answers)
    }
}
