package serverscratch

import android.app.Application
import android.content.Intent
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.RuntimeEnvironment
import app.crypto.Crypto
import app.di.DataModule
import app.di.UseCaseModule
import com.google.gson.Gson
import com.weldalia.authentication.presentation.AuthActionListener
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.presentation.login.AuthWebViewActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.StandInServer

// Scratch check by the server helper; to be removed.
@RunWith(RobolectricTestRunner::class)
class ServerScratchTest {
    companion object {
        @JvmStatic @BeforeClass fun up() { StandInServer.shared }
    }

    private fun waitFor(what: String, check: () -> Boolean) {
        repeat(100) { if (check()) return; ShadowLooper.idleMainLooper(); Thread.sleep(100) }
        throw AssertionError("timed out: $what")
    }

    @Test
    fun all() {
        val server = StandInServer.shared
        val configs = DataModule.createPreferenceSource()
        waitFor("config") { configs.getConfigs2().apiJwkUrl.isNotEmpty() }
        println("configs: " + Gson().toJson(configs.getConfigs2()))
        val app = RuntimeEnvironment.getApplication()
        val asset = app.assets.open("analytics").readBytes().toString(Charsets.UTF_8)
        assertEquals(Gson().toJson(StandInServer.analytics()), Crypto.decryptWithCryptLib(asset))
        println("analytics stored: " + Gson().toJson(DataModule.createEncryptor().getAnalytics()))
        println("ntp: " + (DataModule.createTimeSource().getNtpTime() - System.currentTimeMillis() / 1000))
        println("online: " + runBlocking { UseCaseModule.createSessionCheck().hasValidSession() })
        val session = DataModule.createDeviceSource()
        val now = System.currentTimeMillis() / 1000
        session.accessToken = server.issueAccessToken()
        println("valid: " + UseCaseModule.createValidateJwtUseCase().createValidateCase(now))
        session.accessToken = server.issueAccessToken(foreign = true)
        println("foreign: " + UseCaseModule.createValidateJwtUseCase().createValidateCase(now))
        session.accessToken = server.issueAccessToken(ttlSeconds = -5)
        println("expired: " + UseCaseModule.createValidateJwtUseCase().createValidateCase(now))
        session.accessToken = null

        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        AuthManager.initial(host)
        AuthManager.addLifecycleOwner(host)
        var result = ""
        AuthManager.login(object : AuthActionListener {
            override fun onLoginSuccess() { result = "success" }
            override fun onLoginError(message: String?) { result = "error $message" }
            override fun onLoginCancel() { result = "cancel" }
        })
        val intent: Intent = shadowOf(app).nextStartedActivity
        val screen = Robolectric.buildActivity(AuthWebViewActivity::class.java, intent).setup().get()
        val webView = screen.findViewById<WebView>(com.weldalia.authentication.sdk.R.id.webView)
        waitFor("page") { shadowOf(webView).lastLoadedUrl != null }
        val page = shadowOf(webView).lastLoadedUrl
        println("page: $page")
        val redirect = server.redirectFor(page)
        println("redirect: $redirect")
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, redirect)
        waitFor("login") { result.isNotEmpty() }
        println("login: $result token=${AuthManager.getAccessToken()?.take(20)} profile=${Gson().toJson(AuthManager.getProfileCache())}")
        println("valid after login: " + UseCaseModule.createValidateJwtUseCase().createValidateCase(System.currentTimeMillis() / 1000))
    }
}
