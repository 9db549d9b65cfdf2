package auth

import com.weldalia.authentication.domain.model.AnalyticsModel
import com.weldalia.authentication.domain.model.ConfigsModel
import com.weldalia.authentication.domain.model.CustomSDKSettings

/**
 * Getters declared nullable (push token, user id, configs, analytics, id token) may return null.
 * The matching setters accept null.
 */
interface AuthPreferenceRepository {
    fun getLocale(): String
    fun setLocale(locale: String)
    fun getAuthKey(): String
    fun setAuthKey(authKey: String)
    fun getAccessToken(): String
    fun setAccessToken(accessToken: String)
    fun getPushToken(): String?
    fun setPushToken(pushToken: String?)
    fun getRefreshToken(): String
    fun setRefreshToken(refreshToken: String)
    fun getEmail(): String
    fun setEmail(email: String)
    fun getMsisdn(): String
    fun setMsisdn(msisdn: String)
    fun getRegion(): String
    fun setRegion(region: String)
    fun getUserId(): String?
    fun setUserId(userId: String?)
    fun getSessionId(): String
    fun setSessionId(sessionId: String)
    fun getDeviceId(): String
    fun setDeviceId(deviceId: String)
    fun getDeviceToken(): String
    fun setDeviceToken(deviceToken: String)
    fun getProfileImage(): String
    fun setProfileImage(profileImage: String)
    /**
     * QrLoginViewModel compares this value with "th" to choose the Thai scanner texts.
     */
    fun getLanguage(): String
    fun setLanguage(language: String)
    fun getLoginState(): String
    fun setLoginState(loginState: String)
    /**
     * There is no setter for the country code in this interface.
     */
    fun getCountryCode(): String
    fun getPhoneNumber(): String
    fun setPhoneNumber(phoneNumber: String)
    fun isRegistered(): Boolean
    fun setRegistered(isRegistered: Boolean)
    fun getClientSecret(): String
    fun setClientSecret(clientSecret: String)
    /**
     * Read into MakeCameraModel and written through QrLoginViewModel.setIgnoreStatus.
     */
    fun isIgnoreScan(): Boolean
    fun setIgnoreScan(isIgnore: Boolean)
    fun isFirstLaunch(): Boolean
    fun setFirstLaunch(isFirstLaunch: Boolean)
    fun getConfigs(): ConfigsModel?
    fun setConfigs(configs: ConfigsModel?)
    fun getAnalytics(): AnalyticsModel?
    fun setAnalytics(analyticsModel: AnalyticsModel?)
    fun getIdToken(): String?
    fun setIdToken(idToken: String?)
    fun getSdkSettings(): CustomSDKSettings
    fun setSdkSettings(settings: CustomSDKSettings)
}
