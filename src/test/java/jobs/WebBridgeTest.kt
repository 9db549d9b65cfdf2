/*
 * Drives the sign-in screen's JavaScript bridge. screenShowing starts a login with a social
 * service that answers at once, opens AuthWebViewActivity, waits for the WebView's first load,
 * then fires onPageFinished with a chosen URL, which decides whether the bridge answers. Page
 * calls go through the object registered as "AnalyticsWebInterface": answer waits until the last
 * evaluated script changes and returns it, while call only idles the main looper. A whitelisted
 * page gets answers; another URL gets none until a later onPageFinished on the loaded URL restores
 * them.
 */
package jobs

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.weldalia.authentication.javascript.JavaScriptHandler
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.presentation.login.AuthWebViewActivity
import com.weldalia.authentication.presentation.login.SilentLoginWebInterface
import com.weldalia.authentication.sdk.R
import com.weldalia.authentication.social.SocialLoginCallbacks
import com.weldalia.authentication.social.SocialLoginService
import com.weldalia.authentication.social.model.SocialAuthParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import testsupport.Sdk

/** The host's handler, named in the application's meta-data. */
object HostScripts : JavaScriptHandler {
    /**
     * Prefixes the params with "host got " so the evaluated script shows the host handler's
     * output.
     */
    override fun handleJavaScript(params: String, callback: (String) -> Unit) = callback("host got $params")
}

@RunWith(RobolectricTestRunner::class)
class WebBridgeTest {

    /** A host that signs in with a social provider, which answers with a token. */
    private val social = object : SocialLoginService {
        // Answers synchronously with a token built from the provider, so "google" yields
        // "token-of-google".
        override fun socialAuth(activity: Activity, params: SocialAuthParams, callbacks: SocialLoginCallbacks) =
            callbacks.onSuccess(params.provider, "token-of-${params.provider}")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    }

    /** Opens the sign-in screen and has its WebView finish loading [pageUrl] (the stand-in page by default). */
    private fun screenShowing(pageUrl: String? = null): Pair<AuthWebViewActivity, WebView> {
        Sdk.host()
        AuthManager.login(Sdk.loginListener(), social)
        val screen = Sdk.openScreen(AuthWebViewActivity::class.java)
        val webView = screen.findViewById<WebView>(R.id.webView)!!
        Sdk.waitFor("page") { shadowOf(webView).lastLoadedUrl != null }
        // The URL passed here, not the one actually loaded, is the page the bridge judges; null
        // keeps the loaded URL.
        shadowOf(webView).webViewClient.onPageFinished(webView, pageUrl ?: shadowOf(webView).lastLoadedUrl)
        return screen to webView
    }

    /**
     * Casts whatever object the WebView registered under that name, so every page call in these
     * tests reaches it.
     */
    private fun WebView.bridge() = shadowOf(this).getJavascriptInterface("AnalyticsWebInterface") as SilentLoginWebInterface

    /** Makes the page's call and returns the script the SDK answers with. */
    private fun WebView.answer(call: SilentLoginWebInterface.() -> Unit): String? {
        // The previous script is kept so waitFor can spot the new one; an answer identical to the
        // previous script would not count as new.
        val before = shadowOf(this).lastEvaluatedJavascript
        bridge().call()
        Sdk.waitFor("the bridge's answer") { shadowOf(this).lastEvaluatedJavascript != before }
        return shadowOf(this).lastEvaluatedJavascript
    }

    /** Makes a page call that answers nothing. */
    private fun WebView.call(call: SilentLoginWebInterface.() -> Unit) {
        bridge().call()
        // Idling the main looper runs work the call posted, so the following check sees its
        // effect.
        ShadowLooper.idleMainLooper()
    }

    /** J17: the stand-in page (a whitelisted URL) reaches storage, buttons, biometrics, social sign-in and the host's handler. */
    @Test
    fun bridgeAnswersTheWhitelistedPage() {
        val app = Sdk.start()
        // Dropping the meta-data leaves no host JavaScript handler named; the test sets it again
        // before its last call.
        val applicationInfo = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
        applicationInfo.metaData = null
        Sdk.biometricSensor(canAuthenticate = true)
        val (screen, webView) = screenShowing()

        webView.call { setLocal("k", """{"a":1}""") }
        // The stored JSON comes back as getLocal's argument; after delLocal the same call yields
        // an empty object.
        assertEquals("""javascript:getLocal({"a":1})""", webView.answer { getLocal("k") })
        webView.call { delLocal("k") }
        assertEquals("javascript:getLocal({})", webView.answer { getLocal("k") })

        // "0" makes back INVISIBLE (not GONE) and "1" makes close VISIBLE.
        webView.call { handleButton("""{"back_btn":"0","close_btn":"1"}""") }
        assertEquals(View.INVISIBLE to View.VISIBLE,
            screen.findViewById<View>(R.id.btnBack)!!.visibility to screen.findViewById<View>(R.id.btnClose)!!.visibility)

        // With the sensor able to authenticate, status 0 is reported together with the prompt
        // title.
        assertEquals("""javascript:readBioInfo({"biometricsStatus":0,"biometricsTitle":"Log in with biometrics"})""",
            webView.answer { checkBioInfo() })
        webView.call { bioAuth() }
        // The prompt callback is taken from the screen after bioAuth opened the prompt; a failed
        // attempt answers onBioAuthFail.
        val callback = Sdk.promptCallback(screen)
        assertEquals("javascript:onBioAuthFail()", webView.answer { callback.onAuthenticationFailed() })

        assertEquals("""javascript:socialLogin({"token":"token-of-google","provider":"google","status":"success"})""",
            webView.answer { socialAuth("""{"provider":"google"}""") })
        // a host without meta-data has no handler: no answer
        val before = shadowOf(webView).lastEvaluatedJavascript
        // With no handler named, this call evaluates nothing, so the last script is unchanged.
        webView.call { handleJavaScript("{}") }
        assertEquals(before, shadowOf(webView).lastEvaluatedJavascript)
        // The meta-data key names the handler class by its full name, which the SDK then
        // instantiates for the next call.
        applicationInfo.metaData = Bundle().apply { putString("com.weldalia.trueidsdk.JavaScriptHandler", HostScripts::class.java.name) }
        // The handler's output is passed as a quoted JavaScript string, with the quotes inside
        // escaped.
        assertEquals("""javascript:evaluateFunctionAAA("host got {\"q\":1}")""", webView.answer { handleJavaScript("""{"q":1}""") })
    }

    /** J17: a page outside the whitelist gets no answer and changes nothing. */
    @Test
    fun bridgeRefusesAnotherPage() {
        Sdk.start()
        val (screen, webView) = screenShowing("https://elsewhere.example/signin")
        webView.call { setLocal("k", """{"a":2}""") }
        webView.call { getLocal("k") }
        webView.call { checkBioInfo() }
        webView.call { handleJavaScript("{}") }
        // On a page outside the whitelist no call evaluated any script, so the last one is still
        // null.
        assertNull(shadowOf(webView).lastEvaluatedJavascript)
        webView.call { handleButton("""{"back_btn":"0","close_btn":"0"}""") }
        // Back stays VISIBLE, so handleButton was ignored as well.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btnBack)!!.visibility)

        // Finishing the load on the loaded URL makes the bridge answer again; getLocal then yields
        // {} because the earlier setLocal stored nothing.
        shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        assertEquals("javascript:getLocal({})", webView.answer { getLocal("k") })
    }
}
