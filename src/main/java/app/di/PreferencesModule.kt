/*
 * Holds the preference-backed stores as lazy singletons, each created on the first call of its
 * accessor and reused afterwards. Two SharedPreferenceStore instances use different store names:
 * one feeds DataModule.storage() and the other feeds every SessionRepository. AuthFileStore
 * depends on DataModule.storage(), which itself reads configPrefs(), so the order of first calls
 * decides which stores get created.
 */
package app.di

import core.CoreModule
import app.preferences.PreferenceStore
import app.preferences.SharedPreferenceStore
import auth2.AuthFileStore
import auth2.AuthUtils
import auth2.TokenPreferences

object PreferencesModule {
    /**
     * AuthUtils is used as an expression of its own type, so it is an object, and this lazy only
     * defers the reference to it.
     */
    private val authUtilsLazy: Lazy<AuthUtils> = lazy {
        AuthUtils
    }

    /**
     * Backs DataModule.storage() and is created by that call if nothing has asked for it earlier.
     */
    private val configPrefsLazy: Lazy<PreferenceStore> = lazy {
        SharedPreferenceStore(
            "TrueIDAuthenticationConfigPrefs",
            CoreModule.contextDataProvider
        )
    }

    /**
     * Depends on DataModule.storage(), which depends on configPrefs(). Neither may call
     * authFileStore() while it is being created, or lazy initialization would recurse.
     */
    private val authFileStoreLazy: Lazy<AuthFileStore> = lazy {
        AuthFileStore(
            CoreModule.contextDataProvider,
            DataModule.storage()
        )
    }

    /**
     * Takes the raw Android context rather than the context provider, unlike the other stores
     * here.
     */
    private val tokenPreferencesLazy: Lazy<TokenPreferences> = lazy {
        TokenPreferences(
            CoreModule.contextDataProvider.context
        )
    }

    /**
     * Shared by every SessionRepository that DataModule creates, and kept under a different name
     * from configPrefs.
     */
    private val authPrefsLazy: Lazy<PreferenceStore> = lazy {
        SharedPreferenceStore("auth_module", CoreModule.contextDataProvider)
    }

    fun authUtils(): AuthUtils = authUtilsLazy.value

    fun configPrefs(): PreferenceStore = configPrefsLazy.value

    fun authFileStore(): AuthFileStore = authFileStoreLazy.value

    fun tokenPreferences(): TokenPreferences = tokenPreferencesLazy.value


    fun authPrefs(): PreferenceStore = authPrefsLazy.value

}
