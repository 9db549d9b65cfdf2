package rules

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import app.util.toErrorJson
import app.di.DataModule
import app.di.PreferencesModule
import app.di.UseCaseModule
import com.google.gson.Gson
import com.weldalia.authentication.domain.model.ErrorData
import com.weldalia.authentication.domain.model.RefreshTokenError
import com.weldalia.authentication.domain.usecase.ValidateCase
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.presentation.RefreshTokenListener
import com.weldalia.authentication.presentation.SingleSignOnListener
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Response
import testsupport.Recorder
import testsupport.Sdk

@RunWith(RobolectricTestRunner::class)
class TokenRulesTest {

    /** The served config with some identity fields changed. */
    private fun configWith(vararg identity: Pair<String, String>): String {
        val config = Sdk.server.config("preprod").toMutableMap()
        @Suppress("UNCHECKED_CAST")
        config["identity"] = (config["identity"] as Map<String, Any>) + identity
        return Gson().toJson(config)
    }

    /** JwtValidator beyond what J10 covers (valid, expired, bad signature): no time, no token, another client's or a malformed token, wrong kid, no configs. */
    @Test
    fun jwtCases() {
        Sdk.start()
        val session = DataModule.createSessionRepository()
        val configs = DataModule.createConfigsModelRepository()
        fun case(token: String?, time: Long? = System.currentTimeMillis() / 1000): ValidateCase {
            session.isValidateProcess = false
            session.accessToken = token
            return UseCaseModule.createValidateJwtUseCase().createValidateCase(time)
        }
        val valid = Sdk.server.issueAccessToken()
        assertEquals(ValidateCase.DATE_TIME, case(valid, null))
        assertEquals(ValidateCase.ACCESS, case(null))
        assertEquals(ValidateCase.INVALID, case(Sdk.server.issueAccessToken(clientId = "other-app")))
        assertEquals(ValidateCase.JSON_ENCODE, case("header.not base64!.signature"))

        // the time comes from NTP; a server 7 hours off the device clock gives none
        assertNotNull(UseCaseModule.createServerTimeProvider().serverTime)
        Sdk.server.ntp.offsetSeconds = 7 * 3600L
        assertNull(UseCaseModule.createServerTimeProvider().serverTime)
        Sdk.server.ntp.offsetSeconds = 0

        try {
            configs.saveConfigs(configWith("kid_android" to "other-kid"))
            assertEquals(ValidateCase.WEB_KEY, case(valid))
            configs.saveConfigs(configWith("api_jwk_url" to ""))
            assertEquals(ValidateCase.CONFIGS, case(valid))
        } finally {
            configs.saveConfigs(configWith())
            session.isValidateProcess = false
        }
    }

    /**
     * A refresh refused as revoked or for a removed account ends the session (onRevoke); any other
     * failure keeps it. An error that is not the server's JSON maps to the general error.
     */
    @Test
    fun refreshErrors() {
        Sdk.start()
        Sdk.host()
        // every owner the host added collects the revoke signal, so the phase is recorded, not a count
        var phase = "revoked"
        val revoked = Recorder()
        AuthManager.setOnSingleSignOnListener(object : SingleSignOnListener {
            override fun onCompleted() = Unit
            override fun onRevoke() = revoked.add(phase)
        })
        fun refreshAfter(uid: Int, spoil: (JSONObject) -> Unit): String {
            val grant = Sdk.signInElsewhere(uid)
            UseCaseModule.createSessionTokenStore().saveSessionTokens(null, null, grant.getString("access_token"), grant.getString("refresh_token"), 3600)
            spoil(grant)
            val heard = Recorder()
            AuthManager.forceRefreshToken(Sdk.server.secret, object : RefreshTokenListener {
                override fun onSuccess() = heard.add("success")
                override fun onError(message: String?) = heard.add("error $message")
            })
            return heard.await()
        }
        val mapper = UseCaseModule.createRefreshTokenErrorMapper()

        val revokedError = refreshAfter(Sdk.server.pageUser) { Sdk.server.revoke(it.getString("refresh_token")) }
        assertEquals(RefreshTokenError.Revoked("1403001", "refresh token revoked"), mapper.parseError(revokedError.removePrefix("error ")))
        assertFalse(AuthManager.isLoggedIn())
        Sdk.waitFor("onRevoke") { "revoked" in revoked.events }
        phase = "removed"

        val user = Sdk.server.addUser("Removed User")
        val removedError = refreshAfter(user.uid) { user.removed = true }
        assertEquals(RefreshTokenError.AccountRemoved("1400019", "account removed"), mapper.parseError(removedError.removePrefix("error ")))
        assertFalse(AuthManager.isLoggedIn())
        Sdk.waitFor("onRevoke") { "removed" in revoked.events }
        phase = "general"

        val configs = DataModule.createConfigsModelRepository()
        try {
            val generalError = refreshAfter(Sdk.server.pageUser) { configs.saveConfigs(configWith("api_get_token_url" to "${Sdk.server.baseUrl}gone")) }
            assertTrue(mapper.parseError(generalError.removePrefix("error ")) is RefreshTokenError.GeneralError)
            assertTrue(AuthManager.isLoggedIn())
        } finally {
            configs.saveConfigs(configWith())
        }
        assertEquals(RefreshTokenError.GeneralError("999999", "<html>"), mapper.parseError("<html>"))
        // a 400 with an empty body still gives the error JSON
        assertEquals("400", Gson().fromJson(Response.error<Any>(400, "".toResponseBody()).toErrorJson(), ErrorData::class.java).code)
        assertFalse("general" in revoked.events)
    }

    /** SingleSignOnUseCase over the shared root-token file, the states J3 does not reach: no permission, own token, reinstall. */
    @Test
    fun singleSignOnCases() {
        val app = Sdk.start()
        val prefs = DataModule.storage()
        val session = DataModule.createSessionRepository()
        val files = PreferencesModule.authFileStore()
        fun sso(): String = runBlocking {
            runCatching { UseCaseModule.createRootTokenProvider().observeRootToken().first() }
                .fold({ "refresh ${it.rootRefreshToken}" }, { it.message.orEmpty() })
        }
        prefs.isRegistered = false
        prefs.isFirstLaunch = true
        session.refreshToken = "rt-own"
        session.rootRefreshToken = "root-own"
        files.deleteTokenFile()

        // without the storage permission nothing is read; the next check counts the session as allowed
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        assertEquals("Not allow permission", sso())
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        assertEquals("Parser data case user allow permission have login session", sso())
        // the file holds this app's own root token: nothing to do
        files.writeTokenFile("c", "root-access", "root-own")
        assertEquals("This token it have availability", sso())
        // first launch after a reinstall: the old file is dropped
        prefs.isFirstLaunch = false
        files.writePackageFile()
        assertEquals("This auto logout because other application logout", sso())
        assertFalse(files.hasValidTokenFile())
        assertTrue(prefs.isFirstLaunch)
        // first launch beside another installed app that keeps its package file: its sign-in is used
        val other = "com.example.other"
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(other),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = other; name = "Main" } })
        files.getPublicPackageFile(app.packageName).delete()
        files.getPublicPackageFile(other).writeText("1")
        files.writeTokenFile("other-app", "root-access", "root-other")
        prefs.isFirstLaunch = false
        assertEquals("refresh root-other", sso())
    }
}
