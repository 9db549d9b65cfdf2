/*
 * Tests the deprecated facade classes. LegacyHost stands in for a host activity that implements
 * the old listener interface, and it records each callback as a short string. The first test
 * drives LoginService through login, verify, forced refresh, binding, profile, logout and the QR
 * scanner entry, checking each result against AuthManager's state. The second test checks that
 * AuthTokensManager returns the current token, refreshes an expired one and reports revocation.
 */
package jobs

import androidx.appcompat.app.AppCompatActivity
import com.vellelia.truelifelogin.authentication.AuthTokensManager
import com.vellelia.truelifelogin.authentication.LoginService
import com.vellelia.truelifelogin.constants.SDKEnvironment
import com.vellelia.truelifelogin.interfaces.LoginServiceListener
import com.vellelia.truelifelogin.interfaces.QRScanListener
import com.vellelia.truelifelogin.interfaces.TrueIDInterface
import com.vellelia.truelifelogin.interfaces.VerifyListener
import com.vellelia.truelifelogin.models.Events
import com.vellelia.truelifelogin.models.Screens
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.presentation.login.AuthWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import testsupport.Recorder
import testsupport.Sdk

/** A host app still on the deprecated facade: the activity is the LoginServiceListener. */
class LegacyHost : AppCompatActivity(), LoginServiceListener {
    /**
     * This is a var so that hear can swap in a fresh Recorder before each call, which keeps
     * earlier answers out of the next result.
     */
    var heard = Recorder()
    override fun onLoginSuccess(json: String?, expiresSecond: Int) = heard.add("login $json")
    override fun onLoginError(msg: String?) = heard.add("login error $msg")
    override fun onLogoutRespond(isSuccess: Boolean, json: String?) = heard.add("logout $isSuccess")
    /**
     * Token-refresh success, screens, events and revoke-already record nothing, so hear cannot
     * observe them.
     */
    override fun onRefreshAccessToken(isSuccess: Boolean) {}
    override fun onCanceled() = heard.add("cancel")
    override fun onFindTrueIDApp(isFound: Boolean) = heard.add("find $isFound")
    /**
     * Mapping results record the message alone, without a prefix.
     */
    override fun onMappingAlready(msg: String?) = heard.add(msg.orEmpty())
    override fun onMappingSuccess(msg: String?) = heard.add(msg.orEmpty())
    override fun onMappingFailed(msg: String?) = heard.add("mapping failed $msg")
    override fun onRegisterSuccess(loginCode: String?, clientId: String?) = heard.add("register $loginCode")
    override fun onRegisterError(errorMessage: String?) = heard.add("register error $errorMessage")
    override fun onForgotSuccess(loginCode: String?, clientId: String?) = heard.add("forgot $loginCode")
    override fun onForgotError(errorObject: String?) = heard.add("forgot error $errorObject")
    override fun onGetInfoSuccess(json: String?, expiresSecond: Int) = heard.add("info $json")
    override fun onGetInfoFailed(errorMessage: String?) = heard.add("info error $errorMessage")
    override fun onReceivedScreen(screens: Screens?) {}
    override fun onReceivedEvent(events: Events?) {}
    override fun onRefreshAccessTokenFailed(errorMessage: String?) = heard.add("refresh failed $errorMessage")
    override fun onRevokeAlready() {}
}

@RunWith(RobolectricTestRunner::class)
class FacadeTest {

    /**
     * Resets the recorder, runs the call and then returns what await yields from the host's
     * callbacks.
     */
    private fun LegacyHost.hear(call: () -> Unit): String {
        heard = Recorder()
        call()
        return heard.await()
    }

    /** J21: each LoginService method reaches AuthManager's real call and the host hears the result. */
    @Test
    fun loginServiceReachesAuthManager() {
        Sdk.start()
        // A one-hour access token keeps the session from counting as expired during this test's
        // calls.
        Sdk.server.accessTokenTtlSeconds = 3600
        val host = Robolectric.buildActivity(LegacyHost::class.java).setup().get()
        // Scopes, redirect URI and environment go to the legacy constructor, and the host activity
        // is also the listener that receives the results.
        val service = LoginService(host, listOf("openid", "profile"), "trueid://callback", SDKEnvironment.PRODUCTION)
        AuthManager.addLifecycleOwner(host)
        val uid = Sdk.server.pageUser

        val login = host.hear {
            service.login("en", "13.7", "100.5", true)
            // Answering the web screen completes the login, so onLoginSuccess fires inside hear.
            Sdk.answerPage(AuthWebViewActivity::class.java)
        }
        // The success JSON must carry the page user's id as sub; the login text serves as the
        // failure message.
        assertTrue(login, login.startsWith("login {") && login.contains("\"sub\":\"$uid\""))
        assertTrue(service.isLogin())

        val verified = Recorder()
        service.selfVerify(object : VerifyListener {
            override fun onVerifySuccess(accessToken: String) = verified.add(accessToken)
            override fun onVerifyFailed(message: String?) = verified.add("failed $message")
        })
        assertEquals(service.getAccessToken(), verified.await())

        val before = service.getAccessToken()
        val refreshed = Recorder()
        // A forced refresh takes the fake server's secret and must return a different token, which
        // then becomes the service's current token.
        service.forceRefresh(Sdk.server.secret, object : TrueIDInterface.RefreshTokenListener {
            override fun onSuccess(accessToken: String) = refreshed.add(accessToken)
            override fun onError(message: String) = refreshed.add("error $message")
        })
        assertNotEquals(before, refreshed.await())
        assertEquals(service.getAccessToken(), refreshed.events.first())

        val bound = Recorder()
        service.bindingTrueMoney(host, "", object : TrueIDInterface.BindingTrueMoneyListener {
            override fun onBindingSuccess(accessToken: String?) = bound.add("bound $accessToken")
            override fun onBindingError(message: String?) = bound.add("error $message")
        })
        val boundAnswer = bound.await()
        // The binding answer must report the session's current access token.
        assertEquals("bound ${service.getAccessToken()}", boundAnswer)

        val info = host.hear { service.getProfileMore() }
        // The profile info must include the user's display name as the fake server holds it.
        assertTrue(info, info.contains(Sdk.server.users.getValue(uid).displayName))

        assertEquals("logout true", host.hear { service.logout() })
        assertFalse(service.isLogin())

        service.openQRScanner(object : QRScanListener {
            override fun onSuccess(message: String?) {}
            override fun onError(message: String?) {}
            override fun onCancel() {}
        })
        assertEquals("openQRScanner() Not implemented yet.", ShadowToast.getTextOfLatestToast())
    }

    /** J22: AuthTokensManager hands over a valid token, refreshes an expired one and reports a revoked session. */
    @Test
    fun authTokensManagerGetsAValidToken() {
        val app = Sdk.start()
        val manager = AuthTokensManager(app)
        // Each get makes a new Recorder and returns one answer; a token error records only the
        // isRevoke flag.
        fun get(): String {
            val result = Recorder()
            manager.get(object : AuthTokensManager.TokenCallback {
                override fun onTokenReceived(accessToken: String?) = result.add("token $accessToken")
                override fun onTokenError(errorMessage: String?, isRevoke: Boolean) = result.add("error revoke=$isRevoke")
            })
            return result.await()
        }

        Sdk.server.accessTokenTtlSeconds = 3600
        assertEquals("success", Sdk.login())
        assertEquals("token ${AuthManager.getAccessToken()}", get())

        // The test treats a fresh 60-second token as expired, so get must refresh it and return
        // the new current token rather than the old one.
        Sdk.server.accessTokenTtlSeconds = 60
        assertEquals("success", Sdk.login())
        val expired = AuthManager.getAccessToken()
        val refreshed = get()
        assertNotEquals("token $expired", refreshed)
        assertEquals("token ${AuthManager.getAccessToken()}", refreshed)

        // After the server revokes the user, the error must carry isRevoke set to true.
        Sdk.server.revokeUser(Sdk.server.pageUser)
        assertEquals("error revoke=true", get())
    }
}
