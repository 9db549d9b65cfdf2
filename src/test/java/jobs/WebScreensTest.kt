/*
 * Runs each web screen flow end to end: AuthManager starts a flow with a listener, Sdk opens or
 * answers the screen, and a Recorder collects the one outcome string the listener produces.
 * mapping turns IdentificationListener callbacks into such strings, and logout ends any session so
 * a step can start logged out. Login, register and recovery use AuthWebViewActivity; identity
 * mapping uses MappingWebViewActivity and needs a live session. register and recovery switch
 * isAutoLogin off midway, so the steps inside each test depend on their order.
 */
package jobs

import android.webkit.WebView
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.presentation.IdentificationListener
import com.weldalia.authentication.presentation.OpenFunction
import com.weldalia.authentication.presentation.identification.MappingWebViewActivity
import com.weldalia.authentication.presentation.login.AuthWebViewActivity
import com.weldalia.authentication.sdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.Recorder
import testsupport.Sdk
import java.net.URLDecoder
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class WebScreensTest {

    /**
     * Each outcome adds a fixed word, and failure adds "failed " plus the message, so "failed
     * failed" means the message itself was "failed".
     */
    private fun mapping(result: Recorder) = object : IdentificationListener {
        override fun onMappingSuccess() = result.add("success")
        override fun onMappingAlready() = result.add("already")
        override fun onMappingFailed(message: String?) = result.add("failed $message")
        override fun onMappingCancel() = result.add("cancel")
    }

    private fun logout() {
        // Sdk.logout runs only when a session exists, so calling this while logged out does
        // nothing.
        if (AuthManager.isLoggedIn()) Sdk.logout()
    }

    /**
     * The redirect's query is URL-encoded JSON; it is decoded, its state value replaced and
     * re-encoded behind the same path, so a query decoding to {"code":"c","state":"s1"} comes back
     * encoding {"code":"c","state":"forged"}.
     */
    private fun forgeState(redirect: String): String {
        val json = URLDecoder.decode(redirect.substringAfter("?"), "UTF-8").replace(Regex("\"state\":\"[^\"]*\""), "\"state\":\"forged\"")
        return redirect.substringBefore("?") + "?" + URLEncoder.encode(json, "UTF-8")
    }

    /** J4: the sign-in page's code becomes a saved session and profile; back cancels; a forged state is an error. */
    @Test
    fun login() {
        Sdk.start()
        logout()
        assertEquals("success", Sdk.login())
        assertTrue(AuthManager.isLoggedIn())
        val user = Sdk.server.users.getValue(Sdk.server.pageUser)
        assertEquals(user.displayName, AuthManager.getProfileCache()?.more?.displayName)
        assertEquals(user.uid.toString(), AuthManager.getProfileCache()?.payload?.sub)

        logout()
        val cancelled = Recorder()
        AuthManager.login(Sdk.loginListener(cancelled))
        val screen = Sdk.openScreen(AuthWebViewActivity::class.java)
        // Back on the sign-in screen reports cancel to the listener and finishes the screen.
        screen.findViewById<android.view.View>(R.id.btnBack)!!.performClick()
        assertEquals("cancel", cancelled.await())
        assertTrue(screen.isFinishing)

        val forged = Recorder()
        AuthManager.login(Sdk.loginListener(forged))
        // answerPage passes the page's redirect through forgeState, so the state no longer matches
        // the one the screen sent and login reports an error.
        Sdk.answerPage(AuthWebViewActivity::class.java, ::forgeState)
        assertTrue(forged.await().startsWith("error"))
        assertFalse(AuthManager.isLoggedIn())
    }

    /** J5: the sign-up page's login code logs the new user in, or with isAutoLogin false goes to the host. */
    @Test
    fun register() {
        Sdk.start()
        logout()
        Sdk.host()
        val auto = Recorder()
        AuthManager.register(Sdk.loginListener(auto))
        Sdk.answerPage(AuthWebViewActivity::class.java)
        assertEquals("success", auto.await())
        // The session now belongs to the newly registered user, whose cached profile carries that
        // user's display name.
        assertEquals("New User", AuthManager.getProfileCache()?.more?.displayName)

        logout()
        val manual = Recorder()
        // With auto login off, the listener gets the login code (prefix "code lc-") instead of a
        // saved session, so no one is logged in afterwards.
        AuthManager.isAutoLogin = false
        AuthManager.register(Sdk.loginListener(manual))
        Sdk.answerPage(AuthWebViewActivity::class.java)
        // The received string is also assertTrue's message, shown if the prefix check fails.
        assertTrue(manual.await(), manual.await().startsWith("code lc-"))
        assertFalse(AuthManager.isLoggedIn())
    }

    /** J6: the recovery page's login code logs the page user in, or with isAutoLogin false goes to the host. */
    @Test
    fun recovery() {
        Sdk.start()
        logout()
        Sdk.host()
        val auto = Recorder()
        AuthManager.recovery(Sdk.loginListener(auto))
        Sdk.answerPage(AuthWebViewActivity::class.java)
        assertEquals("success", auto.await())
        assertEquals(Sdk.server.pageUser.toString(), AuthManager.getProfileCache()?.payload?.sub)

        logout()
        val manual = Recorder()
        AuthManager.isAutoLogin = false
        AuthManager.recovery(Sdk.loginListener(manual))
        Sdk.answerPage(AuthWebViewActivity::class.java)
        assertTrue(manual.await(), manual.await().startsWith("code lc-"))
        assertFalse(AuthManager.isLoggedIn())
    }

    /** J7: the screen shows the page of the function asked for; closeAuth closes it on its next resume. */
    @Test
    fun openAndCloseAuthScreen() {
        Sdk.start()
        Sdk.host()
        AuthManager.openAuthWebView(OpenFunction.FORGOT_PASSWORD, Sdk.loginListener())
        // The intent AuthManager started is taken from the shadow application and built by hand,
        // so the test drives the screen's lifecycle itself.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val controller = Robolectric.buildActivity(AuthWebViewActivity::class.java, intent).setup()
        val webView = controller.get().findViewById<WebView>(R.id.webView)
        Sdk.waitFor("page") { shadowOf(webView).lastLoadedUrl != null }
        // FORGOT_PASSWORD loads the server's recovery page.
        assertTrue(shadowOf(webView).lastLoadedUrl, shadowOf(webView).lastLoadedUrl.startsWith(Sdk.server.baseUrl + "recovery?"))
        // closeAuth does not finish the screen at once; only a pause followed by a resume makes it
        // finish.
        AuthManager.closeAuth()
        assertFalse(controller.get().isFinishing)
        controller.pause().resume()
        assertTrue(controller.get().isFinishing)
    }

    /** J8: the Thai ID page's success refreshes the token; then already, a dead session fails, back cancels, logged out fails. */
    @Test
    fun thaiIdMapping() {
        Sdk.start()
        logout()
        // Unlinking the page user makes the first mapping report success rather than already.
        Sdk.server.users.getValue(Sdk.server.pageUser).thaiIdLinked = false
        assertEquals("success", Sdk.login())
        val before = AuthManager.getAccessToken()
        val success = Recorder()
        AuthManager.openMappingWebView(mapping(success))
        Sdk.answerPage(MappingWebViewActivity::class.java)
        assertEquals("success", success.await())
        // A successful mapping refreshes the token, so the access token differs from the one held
        // before.
        assertNotEquals(before, AuthManager.getAccessToken())
        assertTrue(Sdk.server.users.getValue(Sdk.server.pageUser).thaiIdLinked)

        val already = Recorder()
        AuthManager.openMappingWebView(mapping(already))
        Sdk.answerPage(MappingWebViewActivity::class.java)
        assertEquals("already", already.await())

        val cancelled = Recorder()
        AuthManager.openMappingWebView(mapping(cancelled))
        // Pressing back on the mapping screen reports cancel.
        Sdk.openScreen(MappingWebViewActivity::class.java).onBackPressed()
        assertEquals("cancel", cancelled.await())

        val failed = Recorder()
        AuthManager.openMappingWebView(mapping(failed))
        // Revoking the current token after the mapping starts makes the page's answer fail, with
        // the message "failed".
        Sdk.server.revoke(AuthManager.getAccessToken()!!)
        Sdk.answerPage(MappingWebViewActivity::class.java)
        assertEquals("failed failed", failed.await())

        logout()
        val loggedOut = Recorder()
        AuthManager.openMappingWebView(mapping(loggedOut))
        // Logged out, openMappingWebView fails at once with this message, with no screen to
        // answer.
        assertEquals("failed Please login before using function.", loggedOut.await())
    }
}
