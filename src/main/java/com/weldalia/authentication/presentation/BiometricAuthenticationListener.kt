/*
 * The outcome of a biometric prompt: succeeded, failed, canceled, or an error with its code and
 * text.
 */
package com.weldalia.authentication.presentation

interface BiometricAuthenticationListener {
    fun onBioAuthSucceeded()
    fun onBioAuthFailed()
    fun onBioAuthCanceled()
    fun onBioAuthError(errorCode: Int, errString: CharSequence)
}
