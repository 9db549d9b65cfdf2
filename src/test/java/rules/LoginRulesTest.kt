package rules

import android.net.Uri
import android.webkit.WebView
import com.weldalia.authentication.presentation.AuthActionListener
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.presentation.login.AuthWebViewActivity
import com.weldalia.authentication.sdk.R
import java.net.URLEncoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.Recorder
import testsupport.Sdk

@RunWith(RobolectricTestRunner::class)
class LoginRulesTest {

    private val heard = Recorder()

    /** Starts a login and returns its screen with the sign-in page URL it loaded. */
    private fun openSignIn(): Pair<AuthWebViewActivity, Uri> {
        AuthManager.login(object : AuthActionListener {
            override fun onLoginSuccess() = heard.add("success")
            override fun onLoginError(message: String?) = heard.add("error $message")
            override fun onLoginCancel() = heard.add("cancel")
        })
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val screen = Robolectric.buildActivity(AuthWebViewActivity::class.java, intent).setup().get()
        val webView = screen.findViewById<WebView>(R.id.webView)
        Sdk.waitFor("page") { shadowOf(webView).lastLoadedUrl != null }
        return screen to Uri.parse(shadowOf(webView).lastLoadedUrl)
    }

    private fun answer(screen: AuthWebViewActivity, redirect: String): String {
        val count = heard.events.size
        val webView = screen.findViewById<WebView>(R.id.webView)
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, redirect)
        Sdk.waitFor("the listener") { heard.events.size > count }
        return heard.events[count]
    }

    /**
     * PKCE: every sign-in screen sends its own state and an S256 challenge; only an answer with its own
     * state and a code is exchanged (with the verifier behind that challenge), anything else is onLoginError.
     */
    @Test
    fun stateAndChallenge() {
        Sdk.start()
        Sdk.host()
        val (first, firstPage) = openSignIn()
        val (second, secondPage) = openSignIn()
        for (page in listOf(firstPage, secondPage)) {
            assertEquals("S256", page.getQueryParameter("code_challenge_method"))
            assertEquals(43, page.getQueryParameter("code_challenge")!!.length)
            assertEquals(43, page.getQueryParameter("state")!!.length)
        }
        assertNotEquals(firstPage.getQueryParameter("state"), secondPage.getQueryParameter("state"))
        assertNotEquals(firstPage.getQueryParameter("code_challenge"), secondPage.getQueryParameter("code_challenge"))

        // another screen's answer (a real code, but the other state) is refused
        assertEquals("error State parameter does not match.", answer(second, Sdk.server.redirectFor(firstPage.toString())))

        // the page's error answer carries the right state but no code
        val (third, thirdPage) = openSignIn()
        val noCode = "{\"error\":\"access_denied\",\"state\":\"${thirdPage.getQueryParameter("state")}\"}"
        assertEquals("error State parameter does not match.", answer(third, "trueid://exchange_auth?" + URLEncoder.encode(noCode, "UTF-8")))

        // its own answer: the server accepts the verifier sent for its challenge
        assertEquals("success", answer(first, Sdk.server.redirectFor(firstPage.toString())))
    }
}
