/*
 * Manages turning biometric sign-in on and off and reports whether it is available or enabled.
 * Enabling shows a biometric prompt. Its success callback, routed through the nested adapter,
 * fetches a silent token and stores it locally under a key generated for the biometric type, then
 * reports the outcome to the caller's listener. Disabling reads that stored token, converts it to
 * a biometric token and revokes it remotely. When that chain ends, whether it succeeded or failed,
 * the local entry is removed. Every flow is started through FlowLauncher with this view model
 * passed in.
 */
package auth.module

import androidx.fragment.app.FragmentActivity
import app.auth.AccountKeyRemover
import app.auth.AccountValueProvider
import app.auth.BiometricTokenFlowProvider
import app.auth.AccountValueWriter
import app.auth.SilentTokenProvider
import app.auth.TokenFlowProvider
import app.flow.FlowLauncher
import app.util.toErrorData
import base.ScopedViewModel
import biometric.BiometricAuthenticator
import biometric.BiometricCallback
import com.weldalia.authentication.domain.model.BiometricInfo
import com.weldalia.authentication.domain.usecase.GeneratePrivateKeyUseCase
import com.weldalia.authentication.internal.biometric.manager.BiometricStatus
import com.weldalia.authentication.presentation.BiometricAuthenticationListener
import dispatcher.CoroutineDispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.runBlocking

class BiometricAuthManager(
    private val generatePrivateKeyUseCase: GeneratePrivateKeyUseCase,
    private val getSilentTokenUseCase: TokenFlowProvider,
    private val revokeSilentTokenUseCase: SilentTokenProvider,
    private val getLocalSilentTokenUseCase: AccountValueProvider,
    private val setLocalSilentTokenUseCase: AccountValueWriter,
    private val deleteLocalSilentTokenUseCase: AccountKeyRemover,
    private val serializeBiometricTokenUseCase: BiometricTokenFlowProvider,
    private val coroutineDispatcherProvider: CoroutineDispatchers
) : ScopedViewModel() {

    /**
     * Function to init biometric authentication
     */
    private fun startBiometricAuth(
        activity: FragmentActivity?,
        listener: BiometricAuthenticationListener
    ) {
        // With a null activity no prompt is shown and the listener never gets a callback.
        activity?.let {
            val biometricAuthenticator = BiometricAuthenticator(it)
            biometricAuthenticator.authenticate(
                BiometricListenerAdapter(listener, this)
            )
        }
    }

    /**
     * Function to receive event after authenticated with biometric
     *
     * To save biometric and silent token to local storage
     */
    private fun observeBiometricToken(listener: BiometricAuthenticationListener) {
        // The silent token is fetched on the IO dispatcher and then written under the biometric
        // key. flatMapConcat handles writes one at a time in emission order.
        val flow = getSilentTokenUseCase.invoke()
            .flowOn(coroutineDispatcherProvider.ioDispatcher())
            .flatMapConcat { secret ->
                setLocalSilentTokenUseCase.setValue(
                    key = generatePrivateKeyUseCase.generateKey(GeneratePrivateKeyUseCase.Type.BIOMETIC_PRIVATE),
                    params = secret
                )
            }.catch {
                // The throwable's message is parsed into error data, and a non-numeric error code
                // is reported as -1.
                val errorData = it.message.toErrorData()
                listener.onBioAuthError(errorData.errorCode.toIntOrNull() ?: -1, errorData.errorMessage)
            }
            .onEach {
                // This sits after catch, so a failed fetch or write ends the flow without calling
                // onBioAuthSucceeded.
                listener.onBioAuthSucceeded()
            }
        FlowLauncher.launch(flow, this)
    }

    /**
     * Function to disable biometric
     *
     * Revoke silent token with the biometric token, then delete the locally stored token
     */
    private fun disableBiometric() {
        // This uses the same key type as observeBiometricToken, so the lookup, the revocation and
        // the deletion all target the entry written when biometrics were enabled.
        val biometricKey = generatePrivateKeyUseCase.generateKey(GeneratePrivateKeyUseCase.Type.BIOMETIC_PRIVATE)
        val flow = getLocalSilentTokenUseCase.getValueFlow(key = biometricKey)
            .flowOn(coroutineDispatcherProvider.ioDispatcher())
            .flatMapConcat { storedToken ->
                serializeBiometricTokenUseCase.getBiometricToken(storedToken)
            }.flatMapConcat {
                // Errors from reading, converting or revoking are swallowed by the empty catch, so
                // the caller receives no error.
                revokeSilentTokenUseCase.fetchSilentToken(it.biometricToken)
            }.catch {}
            .onEach {}
            .onCompletion {
                // onCompletion runs after the flow completes, including after catch has absorbed
                // an error, so the local token is deleted even when revocation failed.
                deleteLocalToken(biometricKey = biometricKey)
            }

        FlowLauncher.launch(flow, this)
    }

    private fun deleteLocalToken(biometricKey: String) {
        // Removal errors are swallowed and no result is reported.
        val flow = deleteLocalSilentTokenUseCase.removeAccountKey(biometricKey)
            .flowOn(coroutineDispatcherProvider.ioDispatcher())
            .catch {}
            .onEach {}
        FlowLauncher.launch(flow, this)
    }

    /**
     * Function to get existing available biometric
     * Indicate whatever biometric availability in device
     *
     * @param activity: FragmentActivity?
     * @return BiometricInfo class type
     */
    fun getBiometricInfo(activity: FragmentActivity?): BiometricInfo {
        activity?.let {
            val biometricAuthenticator = BiometricAuthenticator(it)
            // Only these two statuses are mapped; every other status, and a null activity, gives
            // FALSE.
            return when (biometricAuthenticator.checkBiometricStatus()) {
                BiometricStatus.BIOMETRIC_SUCCESS -> BiometricInfo.SUCCESS
                BiometricStatus.BIOMETRIC_DISABLE -> BiometricInfo.DISABLE
                else -> BiometricInfo.FALSE
            }
        }
        return BiometricInfo.FALSE
    }

    /**
     * Function to get existing biometric token
     * Indicate whatever biometric enabled or not
     *
     * @return Boolean type
     */
    fun hasBiometricToken(): Boolean {
        // This blocks the calling thread until the stored value is read on the IO dispatcher.
        // single() throws if the flow emits no value or more than one.
        return runBlocking(coroutineDispatcherProvider.ioDispatcher()) {
            getLocalSilentTokenUseCase.getValueFlow(
                key = generatePrivateKeyUseCase.generateKey(GeneratePrivateKeyUseCase.Type.BIOMETIC_PRIVATE)
            ).single() != "{}"
        }
    }

    /**
     * Function to enable/disable biometric
     *
     * @param activity: FragmentActivity?
     * @param enabled: Boolean
     * @param listener: BiometricAuthenticationListener
     */
    fun setBiometricEnabled(
        activity: FragmentActivity?,
        enabled: Boolean,
        listener: BiometricAuthenticationListener
    ) {
        // Enabling depends on the prompt succeeding, while disabling shows no prompt and ignores
        // both activity and listener.
        if (enabled) startBiometricAuth(activity, listener) else disableBiometric()
    }

    /**
     * Forwards cancel, error and failure straight to the caller's listener; only success triggers
     * further work in the manager.
     */
    private class BiometricListenerAdapter(
        private val listener: BiometricAuthenticationListener,
        private val manager: BiometricAuthManager
    ) : BiometricCallback {
        override fun onCancel() = listener.onBioAuthCanceled()

        override fun onError(errorCode: Int, errString: CharSequence) =
            listener.onBioAuthError(errorCode, errString)

        override fun onFailure() = listener.onBioAuthFailed()

        /**
         * Success here only starts the token flow; the listener hears the final result from
         * observeBiometricToken.
         */
        override fun onSuccess() = manager.observeBiometricToken(listener)
    }
}
