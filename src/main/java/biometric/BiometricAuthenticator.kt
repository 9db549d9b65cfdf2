/*
 * Checks whether the device can use a biometric and, if so, shows an AndroidX biometric prompt
 * over the given activity. authenticate first asks BiometricManager whether strong or weak
 * biometrics are usable. Only on BIOMETRIC_SUCCESS does it build a BiometricPrompt and show it
 * from the UI thread. The nested adapter turns the prompt's callbacks into the four
 * BiometricCallback methods, and both kinds of user dismissal become onCancel.
 */
package biometric

import androidx.annotation.VisibleForTesting
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.weldalia.authentication.internal.biometric.manager.BiometricStatus
import com.weldalia.authentication.sdk.R

class BiometricAuthenticator(private var activity: FragmentActivity) {

    private val biometricManager = BiometricManager.from(activity)

    /**
     * The negative button text is needed because device credential is not among the allowed
     * authenticators. The STRONG or WEAK set matches the one checkBiometricStatus queries, so the
     * check and the prompt agree.
     */
    private fun createPromptInfo() = BiometricPrompt.PromptInfo.Builder()
        .setTitle(activity.getString(R.string.trueid_biometrics_dialog_title))
        .setDescription(activity.getString(R.string.trueid_biometrics_dialog_description))
        .setConfirmationRequired(true).setNegativeButtonText(
            activity.getString
                (R.string.trueid_biometrics_dialog_negative_button)
        )
        .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG
            or BiometricManager.Authenticators.BIOMETRIC_WEAK
        ).build()

    /**
     * The main executor is used, so every BiometricCallback method runs on the main thread.
     */
    private fun createPrompt(
        activity: FragmentActivity,
        callback: BiometricPrompt.AuthenticationCallback
    ) = BiometricPrompt(
        activity, ContextCompat.getMainExecutor(this.activity), callback
    )

    private fun launchPrompt(
        prompt: BiometricPrompt,
        authenticator: BiometricAuthenticator
    ) = prompt.authenticate(authenticator.createPromptInfo())

    fun authenticate(biometricAuthenticationCallback: BiometricCallback) {
        // init biometric flow
        if (checkBiometricStatus() == BiometricStatus.BIOMETRIC_SUCCESS) {
            authenticateWith(BiometricCallbackAdapter(biometricAuthenticationCallback))
        }
    }

    @VisibleForTesting
    fun authenticateWith(authenticationCallback: BiometricPrompt.AuthenticationCallback) {
        val biometricPrompt = createPrompt(activity, authenticationCallback)
        this.activity.runOnUiThread { launchPrompt(biometricPrompt, this) }
    }

    fun checkBiometricStatus(): BiometricStatus {
        // For example, a device with sensors but nothing enrolled returns
        // BIOMETRIC_ERROR_NONE_ENROLLED, which maps to BIOMETRIC_DISABLE. Any other non-success
        // code maps to BIOMETRIC_FALSE.
        return when (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG or
            BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
            BiometricManager.BIOMETRIC_SUCCESS ->
                BiometricStatus.BIOMETRIC_SUCCESS

            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED ->
                BiometricStatus.BIOMETRIC_DISABLE

            else -> BiometricStatus.BIOMETRIC_FALSE
        }
    }

    class BiometricCallbackAdapter(
        private val callback: BiometricCallback
    ) : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            when (errorCode) {
                // Both the user cancelling and the user pressing the negative button map to
                // onCancel. Every other code is passed to onError together with its message.
                BiometricPrompt.ERROR_USER_CANCELED, BiometricPrompt.ERROR_NEGATIVE_BUTTON ->
                    callback.onCancel()
                else -> callback.onError(errorCode, errString)
            }
        }

        override fun onAuthenticationFailed() {
            callback.onFailure()
        }

        /**
         * The result is ignored, so no crypto object or authentication type reaches the callback.
         */
        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            callback.onSuccess()
        }
    }


}
