package rules

import android.net.Uri
import android.webkit.WebView
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.presentation.login.AuthWebViewActivity
import com.weldalia.authentication.sdk.R
import java.net.URLEncoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.Recorder
import testsupport.Sdk

@RunWith(RobolectricTestRunner::class)
class LoginRulesTest {

    private val heard = Recorder()

    /** Starts a login and returns its screen with the sign-in page URL it loaded. */
    private fun openSignIn(): Pair<AuthWebViewActivity, Uri> {
        AuthManager.login(Sdk.loginListener(heard))
        val screen = Sdk.openScreen(AuthWebViewActivity::class.java)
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
     * PKCE: every sign-in screen sends its own state and an S256 challenge; an answer with its state but
     * no code, or an empty one, is onLoginError (a wrong state: WebScreensTest.login); its own answer is exchanged with the
     * verifier behind that challenge, even after other screens opened.
     */
    @Test
    fun stateAndChallenge() {
        Sdk.start()
        Sdk.host()
        val (first, firstPage) = openSignIn()
        val (_, secondPage) = openSignIn()
        for (page in listOf(firstPage, secondPage)) {
            assertEquals("S256", page.getQueryParameter("code_challenge_method"))
            assertEquals(43, page.getQueryParameter("code_challenge")!!.length)
            assertEquals(43, page.getQueryParameter("state")!!.length)
        }
        assertNotEquals(firstPage.getQueryParameter("state"), secondPage.getQueryParameter("state"))
        assertNotEquals(firstPage.getQueryParameter("code_challenge"), secondPage.getQueryParameter("code_challenge"))

        // the page's error answer carries the right state but no code
        val (third, thirdPage) = openSignIn()
        val noCode = "{\"error\":\"access_denied\",\"state\":\"${thirdPage.getQueryParameter("state")}\"}"
        assertEquals("error State parameter does not match.", answer(third, "trueid://exchange_auth?" + URLEncoder.encode(noCode, "UTF-8")))
        // an empty answer is an error too
        assertEquals("error State parameter does not match.", answer(third, "trueid://exchange_auth?"))

        // its own answer: the server accepts the verifier sent for its challenge
        assertEquals("success", answer(first, Sdk.server.redirectFor(firstPage.toString())))
    }
}
