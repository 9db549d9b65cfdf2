/*
 * Declares an invocable source of custom SDK settings, called like a function.
 */
package app.auth

import com.weldalia.authentication.domain.model.CustomSDKSettings

interface CustomSdkSettingsProvider {
    operator fun invoke(): CustomSDKSettings
}
