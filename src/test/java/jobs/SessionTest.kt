package jobs

import app.di.DataModule
import app.di.PreferencesModule
import com.weldalia.authentication.domain.model.ProfileModel
import com.weldalia.authentication.presentation.AccessTokenListener
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.presentation.BindingTrueMoneyListener
import com.weldalia.authentication.presentation.ProfileJsonListener
import com.weldalia.authentication.presentation.ProfileListener
import com.weldalia.authentication.presentation.RefreshTokenListener
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import testsupport.Recorder
import testsupport.Sdk

@RunWith(RobolectricTestRunner::class)
class SessionTest {

    @Before
    fun loggedIn() {
        Sdk.start()
        Sdk.server.accessTokenTtlSeconds = 3600
        assertEquals("success", Sdk.login())
    }

    private fun accessToken(): String {
        val result = Recorder()
        AuthManager.getAccessToken(object : AccessTokenListener {
            override fun onSuccess(accessToken: String) = result.add(accessToken)
            override fun onError(message: String?) = result.add("error $message")
        })
        return result.await()
    }

    private fun refresh(key: String): String {
        val result = Recorder()
        AuthManager.forceRefreshToken(key, object : RefreshTokenListener {
            override fun onSuccess() = result.add("success")
            override fun onError(message: String?) = result.add("error $message")
        })
        return result.await()
    }

    /** J9, J15: the stored session reads back; logout revokes it on the server and clears it and both token file copies. */
    @Test
    fun sessionQueriesAndLogout() {
        val access = AuthManager.getAccessToken()!!
        assertTrue(AuthManager.isLoggedIn())
        assertTrue(AuthManager.getRefreshToken()!!.startsWith("rt-"))
        assertEquals(3600, AuthManager.getExpireIn())
        assertEquals(Sdk.server.pageUser.toString(), AuthManager.getProfileCache()!!.payload!!.sub)
        assertTrue(PreferencesModule.authFileStore().hasValidTokenFile())
        // a copy in the app's own folder too, as written when the public folder cannot be
        PreferencesModule.authFileStore().run { getExternalTokenFile().writeText(getPublicTokenFile().readText()) }

        assertEquals("completed", Sdk.logout())
        assertTrue(Sdk.server.isRevoked(access))
        assertFalse(AuthManager.isLoggedIn())
        assertNull(AuthManager.getAccessToken())
        assertNull(AuthManager.getRefreshToken())
        assertFalse(PreferencesModule.authFileStore().hasValidTokenFile())
    }

    /** J10: a valid token is handed over, an expired one is refreshed first, an invalid one ends the session. */
    @Test
    fun validAccessToken() {
        val first = AuthManager.getAccessToken()!!
        assertEquals(first, accessToken())

        Sdk.server.accessTokenTtlSeconds = 60
        assertEquals("success", refresh(Sdk.server.secret))
        val expired = AuthManager.getAccessToken()!!
        Sdk.server.accessTokenTtlSeconds = 3600
        val renewed = accessToken()
        assertNotEquals(expired, renewed)
        assertEquals(renewed, AuthManager.getAccessToken())

        DataModule.createSessionRepository().accessToken = Sdk.server.issueAccessToken(foreign = true)
        assertTrue(accessToken().startsWith("error"))
        assertFalse(AuthManager.isLoggedIn())
    }

    /** J11: the profile comes from the user-info API and is kept; the raw JSON is handed over as is. */
    @Test
    fun profile() {
        val result = Recorder()
        AuthManager.getProfile(object : ProfileListener {
            override fun onSuccess(profile: ProfileModel) = result.add(profile.more?.displayName.toString())
            override fun onError(message: String?) = result.add("error $message")
        })
        assertEquals("Stand-in User", result.await())
        assertEquals("Stand-in User", AuthManager.getProfileCache()!!.more!!.displayName)

        val json = Recorder()
        AuthManager.getProfileJson(object : ProfileJsonListener {
            override fun onSuccess(text: String) = json.add(JSONObject(text).getString("display_name"))
            override fun onError(message: String?) = json.add("error $message")
        })
        assertEquals("Stand-in User", json.await())
    }

    /** J12: a key holding the config's secret refreshes the session; any other is refused before the server. */
    @Test
    fun forceRefresh() {
        val before = AuthManager.getAccessToken()
        assertEquals("error (1403006) Invalid secret key.", refresh("wrong"))
        assertEquals(before, AuthManager.getAccessToken())
        assertEquals("success", refresh("host-" + Sdk.server.secret))
        assertNotEquals(before, AuthManager.getAccessToken())
    }

    /** J14: binding refreshes and reports success once, to a host joined at start-up and by itself; a revoked session reports the error. */
    @Test
    fun bindingTrueMoney() {
        val listener = { result: Recorder ->
            object : BindingTrueMoneyListener {
                override fun onBindingSuccess() = result.add("success")
                override fun onBindingAlready() = result.add("already")
                override fun onBindingError(message: String?) = result.add("error $message")
            }
        }
        val success = Recorder()
        AuthManager.bindingTrueMoney(listener(success))
        assertEquals("success", success.await())
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("success"), success.events)

        Sdk.server.revokeUser(Sdk.server.pageUser)
        val error = Recorder()
        AuthManager.bindingTrueMoney(listener(error))
        assertTrue(error.await().startsWith("error"))
    }
}
