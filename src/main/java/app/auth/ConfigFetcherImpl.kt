package app.auth

import auth.AuthConfigFlow
import auth.AuthPreferenceRepository
import app.crypto.Crypto
import com.weldalia.authentication.common.AuthEnvironment
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.onEach

/**
 * This class is responsible for the fetching of configs.
 * @param configAuthorizationRepository Provides the flow of encrypted configs.
 * @param authPreferenceRepository A repository with the stored auth preferences.
 * @param saveConfigsUseCase Use case for saving the configs.
 * @param writeEncryptedDataUseCase Use case responsible for the writing and saving of encrypted data.
 * @param cryptography Decrypts the fetched configs.
 */
internal class ConfigFetcherImpl(
    private val configAuthorizationRepository: AuthConfigFlow,
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val saveConfigsUseCase: ConfigsJsonSink,
    private val writeEncryptedDataUseCase: EncryptedFileSaver,
    private val cryptography: Crypto
) : ConfigFetcher {

    /**
     * ALPHA maps to "alpha" and PRODUCTION to "prod". Any other value, including none matching,
     * falls back to "preprod".
     */
    private fun environmentName(): String = when (authPreferenceRepository.environment) {
        AuthEnvironment.ALPHA.value -> "alpha"
        AuthEnvironment.PRODUCTION.value -> "prod"
        else -> "preprod"
    }

    /**
     * The environment is read once, when fetchConfigs is called. Later preference changes do not
     * affect an existing flow.
     */
    override fun fetchConfigs() = ConfigMappingFlow(
        configAuthorizationRepository.getFlowForEnvironment(
            environmentName()
        )
    ).onEach {
        // onEach comes after decryption, so both sinks get the decrypted string before the
        // downstream collector sees it. If either save throws, the flow ends with that error.
        saveConfigsUseCase.saveConfigsJson(it)
        writeEncryptedDataUseCase.saveEncrypted(
            "configs",
            it
        )
    }

    private inner class ConfigMappingFlow(
        private val flow: Flow<String>
    ) : Flow<String> {
        override suspend fun collect(collector: FlowCollector<String>) {
            flow.collect(ConfigCollector(collector))
        }

        private inner class ConfigCollector(
            private val collector: FlowCollector<String>
        ) : FlowCollector<String> {
            override suspend fun emit(value: String) {
                // Every emitted config is decrypted first. If decryption fails, collection ends
                // with that exception.
                collector.emit(cryptography.decryptWithCryptLib(value))
            }
        }
    }
}
