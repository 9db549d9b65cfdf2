/*
 * Builds the auth use cases from DataModule repositories, PreferencesModule stores and helpers
 * from CoreModule, DispatcherFactory and Services. No method caches its result. Each call builds a
 * new use case with new repositories, and only the lazy singletons behind them are shared:
 * storage(), the Retrofit services and the preference stores. The token exchange, exchange
 * authorization and refresh token use cases all end at an exchange source on authApiSecondary. The
 * silent token and logout use cases use authApi on the authenticated client instead.
 */
package app.di

import com.weldalia.authentication.domain.usecase.GeneratePrivateKeyUseCase
import core.CoreModule
import core.DispatcherFactory
import app.services.Services
import app.auth.AccountKeyRemover
import app.auth.AccountKeyRemoverImpl
import app.auth.AccountLogoutAction
import app.auth.AccountManagerUseCase
import app.auth.AccountManagerValueProvider
import app.auth.AccountValueProvider
import app.auth.AnalyticsJsonReporter
import app.auth.AnalyticsModelJsonReporter
import app.auth.Auth0ModelProvider
import app.auth.Auth0ModelProviderImpl
import app.auth.AuthPreferenceSdkSettingsProvider
import app.auth.AuthTokenExchange
import app.auth.AuthTokenExchangeImpl
import app.auth.BiometricTokenFlow
import app.auth.BiometricTokenFlowProvider
import app.auth.ClientConfigInitializer
import app.auth.ClientConfigSetup
import app.auth.ConfigFetcher
import app.auth.ConfigFetcherImpl
import app.auth.ConfigSource
import app.auth.ConfigSourceImpl
import app.auth.ConfigsJsonSink
import app.auth.ConfigsModelJsonSink
import app.auth.ContextFileReader
import app.auth.ContextFileReaderImpl
import app.auth.CustomSdkSettingsProvider
import app.auth.EncryptedFileSaver
import app.auth.EncryptedFileSaverImpl
import app.auth.AccountValueWriter
import app.auth.ExchangeAuthorization
import app.auth.ExchangeAuthorizationImpl
import app.auth.ExtractPayloadUseCase
import app.auth.GsonRefreshTokenErrorMapper
import app.auth.InternetConnectionUseCase
import app.auth.JwtValidator
import app.auth.LogoutAction
import app.auth.LogoutUseCase
import app.auth.LogoutUseCaseImpl
import app.auth.NetworkTimeValidator
import app.auth.PrivateKeyGenerator
import app.auth.ProfileFlowProvider
import app.auth.ProfileFlowSource
import app.auth.ProfileKeyFlowProvider
import app.auth.ProfileKeyFlowSource
import app.auth.ProfileUpdaterImpl
import app.auth.QrLoginUseCase
import app.auth.QrLoginUseCaseImpl
import app.auth.RecoveryWebViewRequest
import app.auth.RecoveryWebViewRequestImpl
import app.auth.RefreshTokenErrorMapper
import app.auth.RefreshTokenUseCase
import app.auth.RefreshTokenUseCaseImpl
import app.auth.RootTokenProvider
import app.auth.ServerTimeProvider
import app.auth.SessionCheck
import app.auth.SessionTokenStore
import app.auth.SessionTokenStoreImpl
import app.auth.SignUpWebViewRequest
import app.auth.SignUpWebViewRequestImpl
import app.auth.SilentTokenFetcher
import app.auth.SilentTokenFlow
import app.auth.SilentTokenProvider
import app.auth.SingleSignOnUseCase
import app.auth.ThaiIdWebViewRequest
import app.auth.ThaiIdWebViewRequestImpl
import app.auth.TokenFlowProvider
import app.auth.ValidateCaseFactory
import app.auth.WebSignInUrlProvider
import app.auth.WebSignInUrlProviderImpl

object UseCaseModule {
    fun createAuth0ModelProvider(): Auth0ModelProvider {
        return Auth0ModelProviderImpl()
    }

    /**
     * Pairs the context provider with a new NTP time source, so each ServerTimeProvider owns its
     * own NTP client.
     */
    fun createServerTimeProvider(): ServerTimeProvider {
        return NetworkTimeValidator(
            CoreModule.contextDataProvider,
            DataModule.createTimeSource()
        )
    }

    /**
     * This method and the next three each build a new AccountManagerStorage, so no two account use
     * cases share a storage object.
     */
    fun createLogoutAction(): LogoutAction {
        return AccountLogoutAction(
            DataModule.createAccountRepository()
        )
    }

    fun createAccountKeyRemover(): AccountKeyRemover {
        return AccountKeyRemoverImpl(
            DataModule.createAccountRepository()
        )
    }

    fun createAccountValueProvider(): AccountValueProvider {
        return AccountManagerValueProvider(
            DataModule.createAccountRepository()
        )
    }

    /**
     * Returns AccountManagerUseCase as the writer side. The reader from createAccountValueProvider
     * sits over a separate storage instance.
     */
    fun createAccountValueWriter(): AccountValueWriter {
        return AccountManagerUseCase(
            DataModule.createAccountRepository()
        )
    }

    /**
     * This, createExchangeAuthorization and createRefreshTokenUseCase are built the same way, but
     * each call gets its own exchange source over authApiSecondary.
     */
    fun createAuthTokenExchange(): AuthTokenExchange {
        return AuthTokenExchangeImpl(
            DataModule.createAuthorizationExchangeSource()
        )
    }

    fun createExchangeAuthorization(): ExchangeAuthorization {
        return ExchangeAuthorizationImpl(
            DataModule.createAuthorizationExchangeSource()
        )
    }

    /**
     * ProfileUpdaterImpl receives a new session repository and a payload parser built over the
     * AuthUtils singleton.
     */
    fun createExtractPayloadUseCase(): ExtractPayloadUseCase {
        return ProfileUpdaterImpl(
            DataModule.createSessionRepository(),
            DataModule.createPayloadParser()
        )
    }

    /**
     * The sign-in, sign-up and recovery builders pass storage, a config repository and device info
     * in that order. The ThaiId builder adds a session repository and lists the config repository
     * first.
     */
    fun createWebSignInUrlProvider(): WebSignInUrlProvider {
        return WebSignInUrlProviderImpl(
            DataModule.storage(),
            DataModule.createConfigsModelRepository(),
            DispatcherFactory.deviceInfo()
        )
    }

    fun createThaiIdWebViewRequest(): ThaiIdWebViewRequest {
        return ThaiIdWebViewRequestImpl(
            DataModule.createConfigsModelRepository(),
            DataModule.createSessionRepository(),
            DataModule.storage(),
            DispatcherFactory.deviceInfo()
        )
    }

    fun createSignUpWebViewRequest(): SignUpWebViewRequest {
        return SignUpWebViewRequestImpl(
            DataModule.storage(),
            DataModule.createConfigsModelRepository(),
            DispatcherFactory.deviceInfo()
        )
    }

    fun createRecoveryWebViewRequest(): RecoveryWebViewRequest {
        return RecoveryWebViewRequestImpl(
            DataModule.storage(),
            DataModule.createConfigsModelRepository(),
            DispatcherFactory.deviceInfo()
        )
    }

    /**
     * Reaches dataApi through createProfileRepository, so profile requests use the authenticated
     * client.
     */
    fun createProfileFlowProvider(): ProfileFlowProvider {
        return ProfileFlowSource(
            DataModule.storage(),
            DataModule.createProfileRepository(),
            DataModule.createSessionRepository()
        )
    }

    /**
     * Unlike createProfileFlowProvider, this one gets no session repository.
     */
    fun createProfileKeyFlowProvider(): ProfileKeyFlowProvider {
        return ProfileKeyFlowSource(
            DataModule.storage(),
            DataModule.createProfileRepository()
        )
    }

    fun createRefreshTokenErrorMapper(): RefreshTokenErrorMapper {
        return GsonRefreshTokenErrorMapper()
    }

    /**
     * Returns InternetConnectionUseCase as the SessionCheck; it takes no dependencies here.
     */
    fun createSessionCheck(): SessionCheck {
        return InternetConnectionUseCase()
    }

    /**
     * ConfigFetcherImpl gets storage both directly and inside a new ConfigsJsonSink.
     * Services.getCrypto() is called here and again inside createEncryptedFileSaver.
     */
    fun createConfigFetcher(): ConfigFetcher {
        return ConfigFetcherImpl(
            DataModule.createAuthConfigFlow(),
            DataModule.storage(),
            createConfigsJsonSink(),
            createEncryptedFileSaver(),
            Services.getCrypto()
        )
    }

    /**
     * Reads through a new AuthConfigFlow on remoteConfigApi, which uses the plain client and the
     * overridable base URL.
     */
    fun createConfigSource(): ConfigSource {
        return ConfigSourceImpl(
            DataModule.createAuthConfigFlow()
        )
    }

    /**
     * Logout goes through authApi on the authenticated client, unlike the exchange and QR login
     * paths.
     */
    fun createLogoutUseCase(): LogoutUseCase {
        return LogoutUseCaseImpl(
            DataModule.createLogoutRepository()
        )
    }

    /**
     * QR login reaches authApiSecondary through its repository, which also holds a new
     * SessionRepository.
     */
    fun createQrLoginUseCase(): QrLoginUseCase {
        return QrLoginUseCaseImpl(
            DataModule.createQrLoginRepository()
        )
    }

    /**
     * Pairs the context provider with the file storage object from Services.
     */
    fun createContextFileReader(): ContextFileReader {
        return ContextFileReaderImpl(
            CoreModule.contextDataProvider,
            Services.getFileStorage()
        )
    }

    /**
     * Refresh uses an exchange source on authApiSecondary, not the authApi behind the silent login
     * builders.
     */
    fun createRefreshTokenUseCase(): RefreshTokenUseCase {
        return RefreshTokenUseCaseImpl(
            DataModule.createAuthorizationExchangeSource()
        )
    }

    /**
     * Reports through a new analytics repository built over the shared storage().
     */
    fun createAnalyticsJsonReporter(): AnalyticsJsonReporter {
        return AnalyticsModelJsonReporter(
            DataModule.createAnalyticsRepository()
        )
    }

    fun createConfigsJsonSink(): ConfigsJsonSink {
        return ConfigsModelJsonSink(
            DataModule.createConfigsModelRepository()
        )
    }

    /**
     * The first call creates PreferencesModule.authFileStore(), which in turn needs
     * DataModule.storage(); later calls reuse both.
     */
    fun createSessionTokenStore(): SessionTokenStore {
        // authFileStore and storage are shared singletons here, while the payload parser and the
        // session repository are new on each call.
        return SessionTokenStoreImpl(
            PreferencesModule.authFileStore(),
            DataModule.storage(),
            DataModule.createPayloadParser(),
            DataModule.createSessionRepository()
        )
    }

    /**
     * Takes the same context provider, storage and device info that the web request builders use.
     */
    fun createClientConfigInitializer(): ClientConfigInitializer {
        return ClientConfigSetup(
            CoreModule.contextDataProvider,
            DataModule.storage(),
            DispatcherFactory.deviceInfo()
        )
    }

    /**
     * The first call creates the encrypted preferences behind tokenPreferences(), and later calls
     * reuse them.
     */
    fun createRootTokenProvider(): RootTokenProvider {
        // Also creates authFileStore on first use if no earlier call has done so.
        return SingleSignOnUseCase(
            PreferencesModule.authUtils(),
            PreferencesModule.authFileStore(),
            CoreModule.contextDataProvider,
            DataModule.storage(),
            DataModule.createSessionRepository(),
            PreferencesModule.tokenPreferences()
        )
    }

    /**
     * Its ConfigsModelRepository and the storage() passed last both wrap the same store.
     */
    fun createValidateJwtUseCase(): ValidateCaseFactory {
        return JwtValidator(
            DataModule.createSessionRepository(),
            DataModule.createConfigsModelRepository(),
            DispatcherFactory.coroutineDispatcher(),
            DataModule.storage()
        )
    }

    /**
     * Draws crypto and file storage from the same Services accessors as the config fetcher.
     */
    fun createEncryptedFileSaver(): EncryptedFileSaver {
        return EncryptedFileSaverImpl(
            Services.getCrypto(),
            CoreModule.contextDataProvider,
            Services.getFileStorage()
        )
    }

    /**
     * PrivateKeyGenerator implements GeneratePrivateKeyUseCase and needs only storage().
     */
    fun createPrivateKeyGenerator(): GeneratePrivateKeyUseCase {
        return PrivateKeyGenerator(
            DataModule.storage()
        )
    }

    /**
     * This builder and createSilentTokenProvider each get a separate SessionAuthRepository on
     * authApi.
     */
    fun createTokenFlowProvider(): TokenFlowProvider {
        return SilentTokenFlow(
            DataModule.createSilentLoginRepository()
        )
    }

    fun createSilentTokenProvider(): SilentTokenProvider {
        return SilentTokenFetcher(
            DataModule.createSilentLoginRepository()
        )
    }

    /**
     * Has no dependencies, so every biometric manager gets an independent flow object.
     */
    fun createBiometricTokenFlowProvider(): BiometricTokenFlowProvider {
        return BiometricTokenFlow()
    }

    /**
     * Reads SDK settings through the shared storage().
     */
    fun createCustomSdkSettingsProvider(): CustomSdkSettingsProvider {
        return AuthPreferenceSdkSettingsProvider(
            DataModule.storage()
        )
    }
}
