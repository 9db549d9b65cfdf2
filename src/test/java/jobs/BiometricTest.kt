/*
 * Tests turning biometrics on and off through AuthManager. The test answers the prompt by calling
 * the registered BiometricPrompt callback directly, so no real sensor is needed. It then reads the
 * silent token the SDK stored as AccountManager user data and checks that the fake server revokes
 * it on disable. Helpers from testsupport start the SDK and collect listener answers.
 */
package jobs

import android.accounts.AccountManager as AndroidAccounts
import androidx.biometric.BiometricPrompt
import app.di.UseCaseModule
import com.weldalia.authentication.domain.model.BiometricInfo
import com.weldalia.authentication.domain.usecase.GeneratePrivateKeyUseCase
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.presentation.BiometricAuthenticationListener
import com.weldalia.authentication.sdk.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import testsupport.Recorder
import testsupport.Sdk

@RunWith(RobolectricTestRunner::class)
class BiometricTest {

    /** Asks to enable biometrics and answers the prompt through the callback the code registered with it. */
    private fun enable(answer: (BiometricPrompt.AuthenticationCallback) -> Unit): String {
        // Each listener method records one word, so the caller compares a single string such as
        // canceled or succeeded.
        val result = Recorder()
        AuthManager.setBiometricEnabled(true, object : BiometricAuthenticationListener {
            override fun onBioAuthSucceeded() = result.add("succeeded")
            override fun onBioAuthFailed() = result.add("failed")
            override fun onBioAuthCanceled() = result.add("canceled")
            override fun onBioAuthError(errorCode: Int, errString: CharSequence) = result.add("error $errorCode")
        })
        // Idling the main looper lets the prompt show and register its callback before the test
        // looks that callback up.
        ShadowLooper.idleMainLooper()
        answer(Sdk.promptCallback(AuthManager.getActivity()!!))
        return result.await()
    }

    /**
     * AuthenticationResult is built by reflection through its declared constructor, with a null
     * CryptoObject and the biometric result type, so the code under test sees a fingerprint
     * success.
     */
    private val fingerprint: (BiometricPrompt.AuthenticationCallback) -> Unit = {
        it.onAuthenticationSucceeded(
            BiometricPrompt.AuthenticationResult::class.java
                .getDeclaredConstructor(BiometricPrompt.CryptoObject::class.java, Int::class.javaPrimitiveType)
                .apply { isAccessible = true }
                .newInstance(null, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)
        )
    }

    private fun storedSilentToken(): String {
        val app = RuntimeEnvironment.getApplication()
        val accounts = AndroidAccounts.get(app)
        val account = accounts.getAccountsByType(app.getString(R.string.trueid_silent_login_account_type)).single()
        // The user-data key comes from the SDK's own private key generator for the biometric type,
        // so the test reads the same entry the SDK writes.
        val key = UseCaseModule.createPrivateKeyGenerator().generateKey(GeneratePrivateKeyUseCase.Type.BIOMETIC_PRIVATE)
        // The stored value is JSON; getString throws if biometric_token is absent, which fails the
        // test.
        return JSONObject(accounts.getUserData(account, key)).getString("biometric_token")
    }

    /** J16: the prompt's answer enables biometrics with a silent token kept in AccountManager; disabling revokes it. */
    @Test
    fun biometrics() {
        Sdk.start()
        assertEquals("success", Sdk.login())
        // The sensor stub decides checkBioInfo: any non-success result while it cannot
        // authenticate, and SUCCESS once it can.
        Sdk.biometricSensor(canAuthenticate = false)
        assertTrue(AuthManager.checkBioInfo() != BiometricInfo.SUCCESS)
        Sdk.biometricSensor(canAuthenticate = true)
        assertEquals(BiometricInfo.SUCCESS, AuthManager.checkBioInfo())

        // A negative-button error reaches the host as a cancel and leaves biometrics off.
        assertEquals("canceled", enable { it.onAuthenticationError(BiometricPrompt.ERROR_NEGATIVE_BUTTON, "Cancel") })
        assertEquals(false, AuthManager.isBiometricEnabled())
        assertEquals("succeeded", enable(fingerprint))
        assertTrue(AuthManager.isBiometricEnabled())
        val silent = storedSilentToken()

        AuthManager.setBiometricEnabled(false, object : BiometricAuthenticationListener {
            override fun onBioAuthSucceeded() = Unit
            override fun onBioAuthFailed() = Unit
            override fun onBioAuthCanceled() = Unit
            override fun onBioAuthError(errorCode: Int, errString: CharSequence) = Unit
        })
        // Disabling completes asynchronously, so the test polls the enabled flag before checking
        // that the stored silent token was revoked.
        Sdk.waitFor("biometrics disabled") { !AuthManager.isBiometricEnabled() }
        assertTrue(Sdk.server.isRevoked(silent))

        assertEquals("succeeded", enable(fingerprint))
        // clearEasyLogin also turns biometrics off, and this too is observed by polling.
        AuthManager.clearEasyLogin()
        Sdk.waitFor("easy login cleared") { !AuthManager.isBiometricEnabled() }
    }
}
