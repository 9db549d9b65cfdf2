package auth

import com.weldalia.authentication.domain.model.AnalyticsModel
import com.weldalia.authentication.domain.model.ConfigsModel
import com.weldalia.authentication.domain.model.CustomSDKSettings

/**
 * Client configuration and device values, each stored under the key of its meaning. Values
 * declared nullable (partner code, client class, login url, configs, analytics) may be null.
 */
interface AuthPreferenceRepository {
    var environment: String
    var clientId: String
    var clientSecret: String
    var partnerCode: String?
    var redirectUri: String
    var flow: String
    var scopes: String
    var clientScheme: String
    var clientClass: String?
    var deviceId: String
    var deviceModel: String
    /**
     * The "lat,long" text sent as latlong.
     */
    var location: String
    var ipAddress: String
    /**
     * QrLoginViewModel compares this value with "th" to choose the Thai scanner texts.
     */
    var language: String
    var country: String
    /**
     * The token-file folder of the configured environment.
     */
    val appFolder: String
    var packageName: String
    var appVersion: String
    /**
     * The sign-in page set by the host; null means the configs' sign-in url.
     */
    var url: String?
    var isFirstLaunch: Boolean
    /**
     * Read into MakeCameraModel and written through QrLoginViewModel.setIgnoreStatus.
     */
    var isIgnoreScan: Boolean
    var isRegistered: Boolean
    var configs: ConfigsModel?
    var analytics: AnalyticsModel?
    var sdkSettings: CustomSDKSettings
}
