package jobs

import android.webkit.WebView
import com.weldalia.authentication.presentation.AuthActionListener
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.presentation.AuthRegisterActionListener
import com.weldalia.authentication.presentation.IdentificationListener
import com.weldalia.authentication.presentation.LogoutListener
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

    private fun listener(result: Recorder) = object : AuthRegisterActionListener {
        override fun onLoginSuccess() = result.add("success")
        override fun onLoginError(message: String?) = result.add("error $message")
        override fun onLoginCancel() = result.add("cancel")
        override fun onRetrievedLoginCode(loginCode: String?) = result.add("code $loginCode")
    }

    private fun mapping(result: Recorder) = object : IdentificationListener {
        override fun onMappingSuccess() = result.add("success")
        override fun onMappingAlready() = result.add("already")
        override fun onMappingFailed(message: String?) = result.add("failed $message")
        override fun onMappingCancel() = result.add("cancel")
    }

    private fun logout() {
        if (!AuthManager.isLoggedIn()) return
        val out = Recorder()
        AuthManager.logout(object : LogoutListener {
            override fun onCompleted() = out.add("out")
        })
        out.await()
    }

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
        AuthManager.login(listener(cancelled))
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val screen = Robolectric.buildActivity(AuthWebViewActivity::class.java, intent).setup().get()
        screen.findViewById<android.view.View>(R.id.btnBack)!!.performClick()
        assertEquals("cancel", cancelled.await())
        assertTrue(screen.isFinishing)

        val forged = Recorder()
        AuthManager.login(listener(forged))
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
        AuthManager.register(listener(auto))
        Sdk.answerPage(AuthWebViewActivity::class.java)
        assertEquals("success", auto.await())
        assertEquals("New User", AuthManager.getProfileCache()?.more?.displayName)

        logout()
        val manual = Recorder()
        AuthManager.isAutoLogin = false
        AuthManager.register(listener(manual))
        Sdk.answerPage(AuthWebViewActivity::class.java)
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
        AuthManager.recovery(listener(auto))
        Sdk.answerPage(AuthWebViewActivity::class.java)
        assertEquals("success", auto.await())
        assertEquals(Sdk.server.pageUser.toString(), AuthManager.getProfileCache()?.payload?.sub)

        logout()
        val manual = Recorder()
        AuthManager.isAutoLogin = false
        AuthManager.recovery(listener(manual))
        Sdk.answerPage(AuthWebViewActivity::class.java)
        assertTrue(manual.await(), manual.await().startsWith("code lc-"))
        assertFalse(AuthManager.isLoggedIn())
    }

    /** J7: the screen shows the page of the function asked for; closeAuth closes it on its next resume. */
    @Test
    fun openAndCloseAuthScreen() {
        Sdk.start()
        Sdk.host()
        val pages = mapOf(OpenFunction.LOGIN to "signin", OpenFunction.REGISTER to "signup", OpenFunction.FORGOT_PASSWORD to "recovery")
        pages.forEach { (function, page) ->
            AuthManager.openAuthWebView(function, listener(Recorder()))
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            val controller = Robolectric.buildActivity(AuthWebViewActivity::class.java, intent).setup()
            val webView = controller.get().findViewById<WebView>(R.id.webView)
            Sdk.waitFor("page") { shadowOf(webView).lastLoadedUrl != null }
            assertTrue(shadowOf(webView).lastLoadedUrl, shadowOf(webView).lastLoadedUrl.startsWith(Sdk.server.baseUrl + page + "?"))
            if (function == OpenFunction.FORGOT_PASSWORD) {
                AuthManager.closeAuth()
                assertFalse(controller.get().isFinishing)
                controller.pause().resume()
                assertTrue(controller.get().isFinishing)
            }
        }
    }

    /** J8: the Thai ID page's success refreshes the token; then already, a dead session fails, back cancels, logged out fails. */
    @Test
    fun thaiIdMapping() {
        Sdk.start()
        logout()
        Sdk.server.users.getValue(Sdk.server.pageUser).thaiIdLinked = false
        assertEquals("success", Sdk.login())
        val before = AuthManager.getAccessToken()
        val success = Recorder()
        AuthManager.openMappingWebView(mapping(success))
        Sdk.answerPage(MappingWebViewActivity::class.java)
        assertEquals("success", success.await())
        assertNotEquals(before, AuthManager.getAccessToken())
        assertTrue(Sdk.server.users.getValue(Sdk.server.pageUser).thaiIdLinked)

        val already = Recorder()
        AuthManager.openMappingWebView(mapping(already))
        Sdk.answerPage(MappingWebViewActivity::class.java)
        assertEquals("already", already.await())

        val cancelled = Recorder()
        AuthManager.openMappingWebView(mapping(cancelled))
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        Robolectric.buildActivity(MappingWebViewActivity::class.java, intent).setup().get().onBackPressed()
        assertEquals("cancel", cancelled.await())

        val failed = Recorder()
        AuthManager.openMappingWebView(mapping(failed))
        Sdk.server.revoke(AuthManager.getAccessToken()!!)
        Sdk.answerPage(MappingWebViewActivity::class.java)
        assertEquals("failed failed", failed.await())

        logout()
        val loggedOut = Recorder()
        AuthManager.openMappingWebView(mapping(loggedOut))
        assertEquals("failed Please login before using function.", loggedOut.await())
    }
}
