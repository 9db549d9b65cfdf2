/*
 * A view model that stores authentication settings in the preference repository, mostly by passing
 * each value straight through to the matching property. The environment is stored as its value
 * string and mapped back to an AuthEnvironment when read. Changing the environment starts a reload
 * of the configuration on the IO dispatcher. Scopes are stored as a single comma-joined string.
 */
package auth.module

import app.auth.ConfigFetcher
import app.flow.FlowLauncher
import auth.AuthPreferenceRepository
import base.ScopedViewModel
import com.weldalia.authentication.common.AuthEnvironment
import com.weldalia.authentication.domain.model.CustomSDKSettings
import dispatcher.CoroutineDispatchers
import kotlinx.coroutines.flow.flowOn

class AuthSettings(
    authPreferenceRepository: AuthPreferenceRepository,
    loadConfigAuthorizationUseCase: ConfigFetcher,
    coroutineDispatcher: CoroutineDispatchers
) : ScopedViewModel() {
    private val preferences = authPreferenceRepository
    private val loadConfigUseCase = loadConfigAuthorizationUseCase
    private val dispatcher = coroutineDispatcher

    /**
     * Builds the fetchConfigs flow with its upstream moved to the IO dispatcher, then hands it and
     * this view model to FlowLauncher, which collects it.
     */
    private fun collectLoadConfig() {
        FlowLauncher.launch(
            loadConfigUseCase.fetchConfigs()
                .flowOn(dispatcher.ioDispatcher()),
            this
        )
    }

    fun setClientId(clientId: String) {
        preferences.clientId = clientId
    }

    fun setClientSecret(clientSecret: String) {
        preferences.clientSecret = clientSecret
    }

    fun setLanguage(language: String) {
        preferences.language = language
    }

    fun setCountry(country: String) {
        preferences.country = country
    }

    fun setFlow(flow: String) {
        preferences.flow = flow
    }

    fun setLocation(location: String) {
        preferences.location = location
    }

    fun setUrl(url: String?) {
        preferences.url = url
    }

    fun setEnvironment(environment: AuthEnvironment) {
        // The old value is read before the new one is written, so the comparison below sees the
        // previous environment.
        val current = getEnvironment()
        preferences.environment = environment.value
        // the configuration depends on the environment, so reload it when it changes
        if (current != environment)
            collectLoadConfig()
    }

    fun getEnvironment(): AuthEnvironment {
        // Only the ALPHA and PRODUCTION values are matched, and any other stored value reads back
        // as STAGING.
        return when (preferences.environment) {
            AuthEnvironment.ALPHA.value -> AuthEnvironment.ALPHA
            AuthEnvironment.PRODUCTION.value -> AuthEnvironment.PRODUCTION
            else -> AuthEnvironment.STAGING
        }
    }

    fun setScopes(scopeList: List<String>) {
        // For example, the list ["openid", "profile"] is stored as "openid,profile".
        preferences.scopes = scopeList.joinToString(separator = ",")
    }

    fun getClientId(): String = preferences.clientId

    fun getFlow(): String = preferences.flow

    fun getCountry(): String = preferences.country

    fun getLanguage(): String = preferences.language

    /**
     * A null partner code is passed to the repository as null.
     */
    fun setPartnerCode(partnerCode: String?) {
        preferences.partnerCode = partnerCode
    }

    fun getPartnerCode(): String? = preferences.partnerCode

    fun getCustomSDKSettings(): CustomSDKSettings = preferences.sdkSettings

    fun setCustomSDKSettings(customSDKSettings: CustomSDKSettings) {
        preferences.sdkSettings = customSDKSettings
    }
}
