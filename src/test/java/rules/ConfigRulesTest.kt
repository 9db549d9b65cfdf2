package rules

import android.net.Uri
import android.os.Build
import android.webkit.WebView
import app.di.DataModule
import app.di.PreferencesModule
import app.di.ProviderModule
import com.google.gson.Gson
import com.weldalia.authentication.domain.model.AnalyticFirebaseModel
import com.weldalia.authentication.domain.model.Events
import com.weldalia.authentication.domain.model.Screens
import com.weldalia.authentication.domain.model.TrackRefreshTokenModel
import com.weldalia.authentication.presentation.AuthAnalyticsListener
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.presentation.login.AuthWebViewActivity
import com.weldalia.authentication.sdk.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.Recorder
import testsupport.Sdk

@RunWith(RobolectricTestRunner::class)
class ConfigRulesTest {

    /**
     * Each value the host sets is read back under the key it was stored under and sent under its own
     * parameter: on the sign-in page, at the code exchange (the server compares client_id and
     * redirect_uri with the page's) and to the user-info API (latlong).
     */
    @Test
    fun settingsTravelUnderTheirOwnKeys() {
        val app = Sdk.start()
        Sdk.host()
        AuthManager.clientId = "rules-client"
        AuthManager.language = "EN"
        AuthManager.flow = "rules-flow"
        AuthManager.setLocation("13.75,100.50")
        AuthManager.setScope(listOf("openid", "email"))
        AuthManager.setLoginUrl("${Sdk.server.baseUrl}signin/")
        val heard = Recorder()
        AuthManager.login(Sdk.loginListener(heard))
        val screen = Sdk.answerPage(AuthWebViewActivity::class.java)
        val page = Uri.parse(shadowOf(screen.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        assertEquals("${Sdk.server.baseUrl}signin/", page.toString().substringBefore("?"))
        val sent = listOf("client_id", "lang", "flow", "latlong", "scope", "redirect_uri", "device_model", "app_version", "ip_address")
            .map { page.getQueryParameter(it) }
        val versionName = app.packageManager.getPackageInfo(app.packageName, 0).versionName.orEmpty()
        assertEquals(listOf("rules-client", "en", "rules-flow", "13.75,100.50", "openid,email", "https://home.example", Build.MODEL, versionName, "0.0.0.0"), sent)
        assertEquals("success", heard.await())
        assertEquals("13.75,100.50", Sdk.server.users.getValue(Sdk.server.pageUser).lastLocation)
        assertEquals(page.getQueryParameter("device_id"), AuthManager.getProfileCache()!!.payload!!.deviceId)
    }

    /**
     * The remote config is flattened (identity at the root, sdk.sc, qr.scanner, partner) and its
     * whitelist (which the web page bridge checks, see WebBridgeTest) holds the base URL of each plain
     * identity and partner URL. Bad JSON keeps the saved config.
     */
    @Test
    fun flatteningAndWhitelist() {
        Sdk.start()
        val configs = DataModule.createConfigsModelRepository()
        val served = Gson().toJson(Sdk.server.config("preprod"))
        try {
            configs.saveConfigs(
                """{"identity":{"web_sign_in_url":"https://id.example/signin?x=1","api_get_token_url":"https://id.example/token",
                   "api_jwk_url":"http://keys.example:8443/jwks","api_ntp_time_url":"time.example","kid_android":"k1",
                   "nested":{"web":"https://nested.example/"}},
                   "sdk":{"sc":"secret-1"},
                   "qr":{"scanner":{"scanner_en":{"scan_message":"Scan"}}},
                   "partner":{"api_get_binding_customer":"https://partner.example/{id}/bindings","web_checkout_url":"https://id.example/checkout"}}"""
            )
            configs.saveConfigs("{not json")
            val model = configs.getConfigs()
            assertEquals(listOf("https://id.example/signin?x=1", "k1", "secret-1", "Scan", "https://partner.example/{id}/bindings"),
                listOf(model.webSignInUrl, model.kidAndroid, model.keySC, model.scanner?.scannerEn?.scanMessage, model.partner.apiGetBindingCustomer))
            assertEquals(listOf("http://keys.example:8443", "https://id.example", "https://id.example", "https://partner.example"), model.whitelistUrl)
            // an sdk object without sc keeps the identity's
            configs.saveConfigs("""{"identity":{"sc":"identity-sc"},"sdk":{}}""")
            assertEquals("identity-sc", configs.getConfigs().keySC)
        } finally {
            configs.saveConfigs(served)
        }
    }

    /** The shared root-token file is stored encrypted and names the client and package that wrote it; an undecryptable one reads empty. */
    @Test
    fun encryptedTokenFile() {
        val app = Sdk.start()
        val files = PreferencesModule.authFileStore()
        files.deleteTokenFile()
        files.writeTokenFile("rules-client", "root-access", "root-refresh")
        assertTrue(files.hasValidTokenFile())
        assertFalse(files.getPublicTokenFile().readText().contains("root-refresh"))
        val token = JSONObject(files.readTokenFile())
        assertEquals(listOf("rules-client", "root-access", "root-refresh", app.packageName),
            listOf("client_id", "root_access_token", "root_refresh_token", "package_name").map { token.optString(it) })
        // a copy that does not decrypt reads as nothing, not as its raw text
        files.getPublicTokenFile().writeText("not encrypted")
        assertEquals("", files.readTokenFile())
        files.deleteTokenFile()
    }

    /** Each event reaches the host under the configured action, with the label its outcome picks; screens are renamed. */
    @Test
    fun analyticsLabels() {
        Sdk.start()
        val heard = Recorder()
        AuthManager.setOnAuthAnalyticsListener(object : AuthAnalyticsListener {
            override fun onReceiveScreen(screens: Screens) = heard.add("screen ${screens.screenName}")
            override fun onReceiveEvent(events: Events) = heard.add("${events.category} ${events.action} ${events.label}")
            override fun onReceiveTrackFirebase(analyticsFirebaseModel: AnalyticFirebaseModel) = Unit
            override fun onReceiveStateRefreshToken(refreshTokenModel: TrackRefreshTokenModel) = Unit
        })
        Sdk.host()
        val events = ProviderModule.createAnalyticsEventTracker()
        events.trackEvent("Not_Configured", true)
        events.trackEvent("Refresh_Token", false)
        events.trackEvent("Get_Profile", true)
        events.trackEvent("QR_Login_Start", false)
        ProviderModule.createScreenTracker().trackScreen("QR_LOGIN_SCAN")
        ProviderModule.createScreenTracker().trackScreen("Other_Screen")
        Sdk.waitFor("analytics") { heard.events.size >= 5 }
        assertEquals(
            setOf("account refresh_token fail", "account get_profile 200,OK", "account qr_login_start start",
                "screen qr_login_scan", "screen Other_Screen"),
            heard.events.toSet()
        )
        assertEquals(5, heard.events.size)
    }
}
