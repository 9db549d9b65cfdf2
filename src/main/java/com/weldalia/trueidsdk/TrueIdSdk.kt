package com.weldalia.trueidsdk

import app.di.FeatureFactory
import com.weldalia.authentication.domain.model.CustomSDKSettings

object TrueIdSdk {

    /**
     * Created on the first read or write of customSDKSettings and shared by every later call.
     */
    private val sdkLazy by lazy { FeatureFactory.createLoginViewModel() }

    private fun getSdk() = sdkLazy

    var customSDKSettings: CustomSDKSettings
        get() = getSdk().getCustomSDKSettings()
        set(value) {
            getSdk().setCustomSDKSettings(value)
        }

    fun versionCode(): Int {
        return 5022
    }

    fun versionName(): String {
        return "5.2.2"
    }
}
