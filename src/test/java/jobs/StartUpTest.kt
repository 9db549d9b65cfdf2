/*
 * Checks start-up under Robolectric: Sdk.start() launches the app, and the remote config must then
 * be readable from the configs repository. The analytics config must also land in an encrypted
 * "analytics" file in the app's files folder that decrypts to the Gson JSON of
 * StandInServer.analytics(). The second test sets analyticsDown before start so that file has to
 * come from the bundled copy. It clears the flag in finally so later tests see a working server.
 */
package jobs

import app.crypto.Crypto
import app.di.DataModule
import com.weldalia.authentication.presentation.AuthManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import androidx.appcompat.app.AppCompatActivity
import testsupport.Sdk
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartUpTest {

    /** J1: the provider fetches, decrypts and keeps the remote and analytics configs, and joins host activities. */
    @Test
    fun providerStartsTheSdk() {
        val app = Sdk.start()
        val configs = DataModule.createConfigsModelRepository().getConfigs()
        assertTrue(configs.webSignInUrl.startsWith(Sdk.server.baseUrl))
        // The file is written in the background, so waitFor polls until it has content before it
        // is decrypted.
        Sdk.waitFor("analytics copy") { File(app.filesDir, "analytics").length() > 0 }
        assertEquals(
            com.google.gson.Gson().toJson(stubs.StandInServer.analytics()),
            Crypto.decryptWithCryptLib(File(app.filesDir, "analytics").readText())
        )
        // Merely building and setting up an AppCompatActivity must make it the context AuthManager
        // reports; the test never hands it over.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        assertEquals(host, AuthManager.getContext())
    }

    /** J1 when the analytics fetch fails: the bundled copy is read, saved and kept for later failures. */
    @Test
    fun analyticsFallBackToTheBundledCopy() {
        Sdk.server.analyticsDown = true
        try {
            val app = Sdk.start()
            Sdk.waitFor("bundled analytics copy") { File(app.filesDir, "analytics").length() > 0 }
            assertEquals(
                com.google.gson.Gson().toJson(stubs.StandInServer.analytics()),
                Crypto.decryptWithCryptLib(File(app.filesDir, "analytics").readText())
            )
        } finally {
            Sdk.server.analyticsDown = false
        }
    }
}
