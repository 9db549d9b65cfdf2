/*
 * Receives the outcomes of a biometric prompt, keeping cancellation apart from errors.
 */
package biometric

interface BiometricCallback {
    fun onSuccess()
    fun onError(errorCode: Int, errString: CharSequence)
    fun onFailure()
    fun onCancel()
}
