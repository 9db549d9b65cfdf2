/*
 * Assembles the top-level auth objects from the use cases, trackers and repositories built by the
 * other di objects. These are the auth module, the view models, the settings, the private key flow
 * and the biometric manager. Each call builds a whole new dependency graph. Only the lazy
 * singletons handed out inside it are shared: DataModule.storage(), the preference stores and the
 * Retrofit services. Two methods that list the same factory call therefore receive separate
 * tracker or repository instances.
 */
package app.di

import auth.module.AuthModule
import auth.module.AuthSettings
import auth.module.BiometricAuthManager
import auth.module.PrivateKeyFlow
import core.DispatcherFactory
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import auth.scan.QrLoginViewModel
import auth.viewmodel.AuthViewModel
import app.auth2.AuthWebViewModel

/**
 * These opt-in markers propagate, so any code that uses FeatureFactory must itself opt in to
 * FlowPreview and ExperimentalCoroutinesApi.
 */
@FlowPreview
@ExperimentalCoroutinesApi
object FeatureFactory {
    /**
     * authFileStore is the first argument, so the first call here creates it. Through
     * authFileStore this also creates DataModule.storage() and configPrefs() if they do not exist
     * yet.
     */
    fun createAuthModule(): AuthModule {
        return AuthModule(
            PreferencesModule.authFileStore(),
            ProviderModule.createAnalyticsEventTracker(),
            ProviderModule.createErrorEventTracker(),
            UseCaseModule.createServerTimeProvider(),
            UseCaseModule.createExtractPayloadUseCase(),
            UseCaseModule.createProfileFlowProvider(),
            UseCaseModule.createProfileKeyFlowProvider(),
            UseCaseModule.createLogoutUseCase(),
            UseCaseModule.createRefreshTokenUseCase(),
            UseCaseModule.createSessionTokenStore(),
            UseCaseModule.createRootTokenProvider(),
            UseCaseModule.createQrLoginUseCase(),
            UseCaseModule.createValidateJwtUseCase(),
            DataModule.createSessionRepository(),
            UseCaseModule.createRefreshTokenErrorMapper(),
            UseCaseModule.createLogoutAction(),
            DispatcherFactory.coroutineDispatcher()
        )
    }

    /**
     * The sign-in URL, sign-up and recovery providers each get their own ConfigsModelRepository
     * over the shared storage(). Both exchange use cases get separate exchange sources that call
     * authApiSecondary on the plain client.
     */
    fun createAuthViewModel(): AuthViewModel {
        return AuthViewModel(
            UseCaseModule.createAuth0ModelProvider(),
            ProviderModule.createAnalyticsEventTracker(),
            ProviderModule.createScreenTracker(),
            UseCaseModule.createWebSignInUrlProvider(),
            UseCaseModule.createSignUpWebViewRequest(),
            UseCaseModule.createRecoveryWebViewRequest(),
            UseCaseModule.createAuthTokenExchange(),
            UseCaseModule.createExchangeAuthorization(),
            UseCaseModule.createSessionTokenStore(),
            UseCaseModule.createSessionCheck(),
            ProviderModule.createAnalyticSink(),
            UseCaseModule.createProfileFlowProvider(),
            UseCaseModule.createCustomSdkSettingsProvider()
        )
    }

    /**
     * Gets the shared storage() directly, plus a ConfigFetcher that holds that same storage and a
     * config flow built on remoteConfigApi.
     */
    fun createAuthSettings(): AuthSettings {
        return AuthSettings(
            DataModule.storage(),
            UseCaseModule.createConfigFetcher(),
            DispatcherFactory.coroutineDispatcher()
        )
    }

    /**
     * The key generator and key remover are built fresh, so this flow's AccountManagerStorage is a
     * separate instance from the one a BiometricAuthManager receives.
     */
    fun createPrivateKeyFlow(): PrivateKeyFlow {
        return PrivateKeyFlow(
            UseCaseModule.createPrivateKeyGenerator(),
            UseCaseModule.createAccountKeyRemover(),
            DispatcherFactory.coroutineDispatcher()
        )
    }

    /**
     * Uses the refresh token use case in place of the two exchange use cases. That path still ends
     * at an exchange source on authApiSecondary.
     */
    fun createAuthWebViewModel(): AuthWebViewModel {
        return AuthWebViewModel(
            UseCaseModule.createAuth0ModelProvider(),
            ProviderModule.createAnalyticsEventTracker(),
            ProviderModule.createScreenTracker(),
            UseCaseModule.createThaiIdWebViewRequest(),
            UseCaseModule.createRefreshTokenUseCase(),
            UseCaseModule.createSessionTokenStore(),
            UseCaseModule.createSessionCheck(),
            DataModule.createSessionRepository(),
            ProviderModule.createAnalyticSink()
        )
    }

    /**
     * Receives storage() directly and also a ConfigsModelRepository wrapping that same storage.
     * Its QR login use case reaches authApiSecondary with its own SessionRepository.
     */
    fun createQrLoginViewModel(): QrLoginViewModel {
        return QrLoginViewModel(
            DataModule.storage(),
            ProviderModule.createAnalyticsEventTracker(),
            ProviderModule.createScreenTracker(),
            UseCaseModule.createQrLoginUseCase(),
            DataModule.createConfigsModelRepository()
        )
    }

    /**
     * The token flow and the silent token provider each get a separate SessionAuthRepository on
     * the authenticated authApi. The value provider, the writer and the key remover each get their
     * own AccountManagerStorage.
     */
    fun createBiometricAuthManager(): BiometricAuthManager {
        return BiometricAuthManager(
            UseCaseModule.createPrivateKeyGenerator(),
            UseCaseModule.createTokenFlowProvider(),
            UseCaseModule.createSilentTokenProvider(),
            UseCaseModule.createAccountValueProvider(),
            UseCaseModule.createAccountValueWriter(),
            UseCaseModule.createAccountKeyRemover(),
            UseCaseModule.createBiometricTokenFlowProvider(),
            DispatcherFactory.coroutineDispatcher()
        )
    }
}
