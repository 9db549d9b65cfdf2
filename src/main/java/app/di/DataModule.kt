/*
 * Builds the repositories and data sources for the auth code. Each one is wired to a Retrofit
 * service from RetrofitServices, a preference store from PreferencesModule, or the platform
 * AccountManager. One AuthPreferenceRepository is created lazily and shared through storage().
 * Every other method constructs a new object on each call. Many builders also call
 * createConfigsModelRepository(), so each gets its own wrapper over that same shared storage
 * instance.
 */
package app.di

import android.accounts.AccountManager
import core.CoreModule
import auth.AccountManagerStorage
import auth.AccountStorage
import auth.AnalyticsRepository
import auth.AnalyticsRepositoryImpl
import auth.AuthConfigFlow
import auth.AuthConfigFlowImpl
import auth.AuthPreferenceRepository
import auth.AuthPreferenceRepositoryImpl
import auth.AuthorizationExchangeSource
import auth.ConfigsModelRepository
import auth.ConfigsModelRepositoryImpl
import auth.ExchangeRepositoryImpl
import auth.GsonPayloadParser
import auth.LogoutRepository
import auth.LogoutRepositoryImpl
import auth.NtpTimeProvider
import auth.PayloadParser
import auth.ProfileRepository
import auth.ProfileRepositoryImpl
import auth.QrLoginRepository
import auth.QrLoginRepositoryImpl
import auth.SessionAuthRepository
import auth.SessionRepository
import auth.SessionRepositoryImpl
import auth.SilentLoginRepository
import auth.TimeProvider
import org.apache.commons.net.ntp.NTPUDPClient

object DataModule {
    /**
     * Created on the first storage() call, which also forces PreferencesModule.configPrefs() into
     * existence. Kotlin's default lazy is synchronized, so concurrent first calls still build a
     * single instance.
     */
    private val storageLazy: Lazy<AuthPreferenceRepository> = lazy {
        AuthPreferenceRepositoryImpl(
            PreferencesModule.configPrefs()
        )
    }

    /**
     * Builds a new AccountManagerStorage on each call, taking the platform AccountManager for the
     * context held by CoreModule.contextDataProvider.
     */
    fun createAccountRepository(): AccountStorage {
        return AccountManagerStorage(
            CoreModule.contextDataProvider,
            AccountManager.get(CoreModule.contextDataProvider.context)
        )
    }

    fun createAnalyticsRepository(): AnalyticsRepository {
        return AnalyticsRepositoryImpl(
            storage()
        )
    }

    fun storage(): AuthPreferenceRepository = storageLazy.value

    fun createAuthConfigFlow(): AuthConfigFlow {
        return AuthConfigFlowImpl(
            RetrofitServices.remoteConfigApi()
        )
    }

    /**
     * Returns a fresh wrapper on every call, but every wrapper is built over the one storage()
     * instance.
     */
    fun createConfigsModelRepository(): ConfigsModelRepository {
        return ConfigsModelRepositoryImpl(
            storage()
        )
    }

    /**
     * Uses authApiSecondary, so exchange calls go through the plain client. createLogoutRepository and
     * createSilentLoginRepository use authApi on the authenticated client instead.
     */
    fun createAuthorizationExchangeSource(): AuthorizationExchangeSource {
        return ExchangeRepositoryImpl(
            RetrofitServices.authApiSecondary(),
            createConfigsModelRepository(),
            storage()
        )
    }

    fun createPayloadParser(): PayloadParser {
        return GsonPayloadParser(
            PreferencesModule.authUtils()
        )
    }

    fun createLogoutRepository(): LogoutRepository {
        return LogoutRepositoryImpl(
            RetrofitServices.authApi(),
            createConfigsModelRepository(),
            storage()
        )
    }

    /**
     * Each call creates its own NTPUDPClient, so time sources never share a client object.
     */
    fun createTimeSource(): TimeProvider {
        return NtpTimeProvider(
            NTPUDPClient(),
            createConfigsModelRepository()
        )
    }

    /**
     * Uses dataApi, which RetrofitServices binds to the authenticated client and the data base
     * path.
     */
    fun createProfileRepository(): ProfileRepository {
        return ProfileRepositoryImpl(
            RetrofitServices.dataApi(),
            createConfigsModelRepository()
        )
    }

    /**
     * Like the exchange source, this calls authApiSecondary on the plain client. It also receives
     * a new SessionRepository from createSessionRepository().
     */
    fun createQrLoginRepository(): QrLoginRepository {
        return QrLoginRepositoryImpl(
            RetrofitServices.authApiSecondary(),
            createConfigsModelRepository(),
            storage(),
            createSessionRepository()
        )
    }

    /**
     * Every SessionRepository built here wraps the same lazily created authPrefs store instance.
     */
    fun createSessionRepository(): SessionRepository {
        return SessionRepositoryImpl(
            PreferencesModule.authPrefs()
        )
    }

    /**
     * SessionAuthRepository is the implementation behind SilentLoginRepository. It calls authApi
     * through the authenticated client, as logout does.
     */
    fun createSilentLoginRepository(): SilentLoginRepository {
        return SessionAuthRepository(
            RetrofitServices.authApi(),
            storage(),
            createConfigsModelRepository()
        )
    }
}
