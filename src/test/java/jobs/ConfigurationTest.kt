/*
 * Tests host configuration and single sign-on. The first test sets AuthManager's client settings
 * and checks where each one lands. It also toggles debug logging, routes handled exceptions to a
 * host log tree and switches environments to see the remote config reload. The second test plants
 * another app's root tokens in the shared token file and checks that host screens adopt that
 * session or revoke it.
 */
package jobs

import android.Manifest
import androidx.appcompat.app.AppCompatActivity
import app.di.DataModule
import app.di.PreferencesModule
import app.logging.ExceptionLogger
import com.weldalia.authentication.common.AuthEnvironment
import com.weldalia.authentication.domain.model.AnalyticFirebaseModel
import com.weldalia.authentication.domain.model.Events
import com.weldalia.authentication.domain.model.Screens
import com.weldalia.authentication.domain.model.TrackRefreshTokenModel
import com.weldalia.authentication.logging.AuthLogTree
import com.weldalia.authentication.presentation.AuthAnalyticsListener
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.presentation.SingleSignOnListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.Recorder
import testsupport.Sdk
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class ConfigurationTest {

    /**
     * The scanner message of the stored config ends with the environment name in parentheses,
     * which tells the test which remote config is loaded; a missing scanner section yields an
     * empty string.
     */
    private fun scanMessage() = DataModule.createConfigsModelRepository().getConfigs().scanner?.scannerEn?.scanMessage.orEmpty()

    /** J2: the host's settings are stored in the config preferences; a new environment reloads the remote config. */
    @Test
    fun configuration() {
        Sdk.start()
        val prefs = DataModule.storage()
        AuthManager.clientId = "host-client"
        AuthManager.language = "en"
        AuthManager.flow = "mobile"
        AuthManager.country = "TH"
        AuthManager.setLocation("13.75,100.50")
        AuthManager.setLoginUrl("${Sdk.server.baseUrl}signin?brand=host")
        AuthManager.setScope(listOf("openid", "profile", "email"))
        AuthManager.setClientSecret("host-secret")
        AuthManager.setPartnerCode("P01")
        // Plain settings are read back through AuthManager, while location, login URL, scopes and
        // client secret are checked in the config preferences; the scopes come back joined by
        // commas.
        assertEquals(listOf("host-client", "en", "mobile", "TH", "P01"),
            listOf(AuthManager.clientId, AuthManager.language, AuthManager.flow, AuthManager.country, AuthManager.getPartnerCode()))
        assertEquals(listOf("13.75,100.50", "${Sdk.server.baseUrl}signin?brand=host", "openid,profile,email", "host-secret"),
            listOf(prefs.location, prefs.url, prefs.scopes, prefs.clientSecret))

        // Debugging plants a Timber tree and turning it off removes it, so the count returns to
        // zero only if no other tree is planted.
        AuthManager.setDebugging(true)
        assertTrue(Timber.treeCount > 0)
        AuthManager.setDebugging(false)
        assertEquals(0, Timber.treeCount)
        val logged = Recorder()
        AuthManager.setAuthLogTree(object : AuthLogTree {
            override fun recordHandledException(exception: Exception, attributes: Map<String, Any>) = logged.add(attributes["Key"].toString())
        })
        // The second argument must arrive as the Key attribute in the host tree's
        // recordHandledException.
        ExceptionLogger.logHandledException(Exception("x"), "Host", "check")
        assertEquals("Host", logged.await())

        // Staging uses the preprod config: it is loaded after start and again after switching back
        // from alpha.
        assertTrue(scanMessage().endsWith("preprod)"))
        AuthManager.environment = AuthEnvironment.ALPHA
        assertEquals(AuthEnvironment.ALPHA, AuthManager.environment)
        // A new environment reloads the config in the background, so the test polls instead of
        // asserting at once.
        Sdk.waitFor("alpha config") { scanMessage().endsWith("alpha)") }
        AuthManager.environment = AuthEnvironment.STAGING
        Sdk.waitFor("preprod config") { scanMessage().endsWith("preprod)") }
    }

    /**
     * J3: on resume the shared root-token file is checked: another app's sign-in refreshes this
     * session from it (onCompleted, analytics), its sign-out revokes the session (onRevoke), told to
     * the live host screens only.
     */
    @Test
    fun singleSignOn() {
        val app = Sdk.start()
        AuthManager.environment = AuthEnvironment.STAGING
        // The permission is granted before the test writes the shared token file.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        assertEquals("success", Sdk.login())
        val sso = Recorder()
        AuthManager.setOnSingleSignOnListener(object : SingleSignOnListener {
            override fun onCompleted() = sso.add("completed")
            override fun onRevoke() = sso.add("revoke")
        })
        val analytics = Recorder()
        AuthManager.setOnAuthAnalyticsListener(object : AuthAnalyticsListener {
            override fun onReceiveScreen(screens: Screens) = analytics.add("screen ${screens.screenName}")
            override fun onReceiveEvent(events: Events) = analytics.add("event ${events.action} ${events.label}")
            override fun onReceiveTrackFirebase(analyticsFirebaseModel: AnalyticFirebaseModel) = analytics.add("firebase")
            override fun onReceiveStateRefreshToken(refreshTokenModel: TrackRefreshTokenModel) = analytics.add("refresh")
        })

        val other = Sdk.server.addUser("Other App User")
        val root = Sdk.signInElsewhere(other.uid, "other-app")
        val files = PreferencesModule.authFileStore()
        // Deleting first leaves the file holding only the other app's tokens when the host screen
        // resumes.
        files.deleteTokenFile()
        files.writeTokenFile("other-app", root.getString("root_access_token"), root.getString("root_refresh_token"))
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        AuthManager.initial(host.get())
        AuthManager.addLifecycleOwner(host.get())
        assertEquals("completed", sso.await())
        // The adopted session belongs to the other app's user, which the profile cache's subject
        // shows.
        assertEquals(other.uid.toString(), AuthManager.getProfileCache()!!.payload!!.sub)
        Sdk.waitFor("refresh event") { "event refresh_token success" in analytics.events }

        files.deleteTokenFile()
        // the closed screen hears no more; the next host screen's resume runs the check
        host.pause().stop().destroy()
        Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        Sdk.waitFor("revoke") { "revoke" in sso.events }
        assertFalse(AuthManager.isLoggedIn())
        // one answer per live host screen (the login's and the last)
        Thread.sleep(200)
        assertEquals(2, sso.events.count { it == "revoke" })
    }
}
