/*
 * Singleton SDK entry point that reports fixed version numbers and reads and writes custom SDK
 * settings through an auth settings object from FeatureFactory.
 */
package com.weldalia.trueidsdk

import app.di.FeatureFactory
import com.weldalia.authentication.domain.model.CustomSDKSettings

object TrueIdSdk {

    /**
     * Built on the first customSDKSettings access and reused afterward.
     */
    private val authSettingsLazy by lazy { FeatureFactory.createAuthSettings() }

    private fun getAuthSettings() = authSettingsLazy

    var customSDKSettings: CustomSDKSettings
        get() = getAuthSettings().getCustomSDKSettings()
        set(value) {
            getAuthSettings().setCustomSDKSettings(value)
        }

    fun versionCode(): Int {
        return 5022
    }

    fun versionName(): String {
        return "5.2.2"
    }
}
