/*
 * Persists authentication settings as separate entries in a PreferenceStore. Each stored property
 * reads and writes the store on every access, with no caching. Most string properties map a
 * missing entry to an empty string, but a few substitute defaults instead: environment falls back
 * to staging, redirectUri to a fixed URI, and scopes to the defaultScope of the stored configs.
 * The configs and analytics models are kept as Gson JSON strings and reparsed on every read.
 * appFolder is derived from environment rather than stored.
 */
package auth

import app.preferences.PreferenceStore
import com.google.gson.Gson
import com.weldalia.authentication.common.AuthEnvironment
import com.weldalia.authentication.domain.model.AnalyticsModel
import com.weldalia.authentication.domain.model.ConfigsModel
import com.weldalia.authentication.domain.model.CustomSDKSettings
import java.util.Locale
import timber.log.Timber

/**
 * The preference key each property uses comes from the constant it passes, whose string names the
 * value's meaning.
 */
class AuthPreferenceRepositoryImpl(private val configPrefs: PreferenceStore) : AuthPreferenceRepository {
    /**
     * Kept in memory only and never written to configPrefs, so it resets to defaults whenever this
     * instance is recreated. Reads return the held instance itself, so changes made by the caller
     * are visible to later reads.
     */
    override var sdkSettings = CustomSDKSettings()

    /**
     * Preference keys and folder names. Renaming a key string leaves values saved under the old
     * key unread, so those properties fall back to their defaults.
     */
    companion object {
        private const val KEY_LOGIN_URL = "auth_key_login_url"
        private const val KEY_SCOPE = "auth_key_scope"
        private const val KEY_CLIENT_ID = "auth_key_client_id"
        private const val KEY_CLIENT_SECRET = "auth_key_client_secret"
        private const val KEY_PACKAGE_NAME = "auth_key_package_name"
        private const val KEY_DEVICE_MODEL = "auth_key_device_model"
        private const val KEY_CLIENT_CLASS = "auth_key_client_class"
        private const val KEY_SDK_CONFIGS = "auth_key_configs"
        private const val KEY_SDK_APP_VERSION = "auth_key_app_version"
        private const val KEY_AUTH_FLOW = "auth_key_flow"
        private const val KEY_AUTH_ENVIRONMENT = "auth_key_environment"
        private const val KEY_REDIRECT_URI = "auth_key_redirect_uri"
        private const val KEY_CAMERA_PERMISSION = "auth_key_ignore_camera_permission"
        private const val KEY_IP_ADDRESS = "auth_key_ip_address"
        private const val KEY_IS_REGISTERED = "auth_key_ignore_storage_permission"
        private const val KEY_COUNTRY = "auth_key_country"
        private const val KEY_PARTNER_CODE = "auth_key_partner_code"
        private const val KEY_CLIENT_SCHEME = "auth_key_client_scheme"
        private const val KEY_LOCATION = "auth_key_location"
        private const val KEY_IS_FIRST_LAUNCH = "auth_key_is_first_install"
        private const val KEY_GA_CONFIGS = "auth_key_analytics"
        private const val KEY_DEVICE_ID = "auth_key_device_id"
        private const val KEY_LANGUAGE = "auth_key_language"

        private const val APP_FOLDER = ".TrueID/"
        private const val APP_FOLDER_ALPHA = ".TrueID-alpha/"
        private const val APP_FOLDER_STAGING = ".TrueID-staging/"
    }

    override var environment: String
        get() {
            val appEnvironment = configPrefs.getString(KEY_AUTH_ENVIRONMENT)
            // The warning is logged on every read while the entry is unset, not just the first, so
            // appFolder repeats it too. A stored value is returned as is, even if it matches no
            // AuthEnvironment.
            if (appEnvironment == null) {
                Timber.w("The application environment is not set correctly\nPlease define your environment by add trueid_client_environment in values/strings.xml")
            }
            // The staging fallback is never written back, so the entry stays unset and later reads
            // warn again.
            return appEnvironment ?: AuthEnvironment.STAGING.value
        }
        set(value) = configPrefs.putString(KEY_AUTH_ENVIRONMENT, value)

    override var clientId: String
        get() = configPrefs.getString(KEY_CLIENT_ID) ?: ""
        set(value) = configPrefs.putString(KEY_CLIENT_ID, value)

    override var clientSecret: String
        get() = configPrefs.getString(KEY_CLIENT_SECRET) ?: ""
        set(value) = configPrefs.putString(KEY_CLIENT_SECRET, value)

    /**
     * Nullable, unlike most properties here: a missing entry reads as null rather than an empty
     * string.
     */
    override var partnerCode: String?
        get() = configPrefs.getString(KEY_PARTNER_CODE)
        set(value) = configPrefs.putString(KEY_PARTNER_CODE, value)

    override var redirectUri: String
        get() {
            val redirectUri = configPrefs.getString(KEY_REDIRECT_URI) ?: ""
            // ifBlank also replaces whitespace-only values, so a stored value of "  " reads back
            // as the fixed default. That default is never persisted.
            return redirectUri.ifBlank { "https://home.example" }
        }
        set(value) = configPrefs.putString(KEY_REDIRECT_URI, value)

    override var flow: String
        get() = configPrefs.getString(KEY_AUTH_FLOW) ?: ""
        set(value) = configPrefs.putString(KEY_AUTH_FLOW, value)

    override var scopes: String
        get() {
            val storedScope = configPrefs.getString(KEY_SCOPE) ?: ""
            // When no usable scope is stored, reading this parses the stored configs JSON. A blank
            // stored scope such as " " counts as unset. With no configs, or a null defaultScope,
            // the result is an empty string.
            return if (storedScope.isNotBlank()) storedScope else configs?.defaultScope ?: ""
        }
        set(value) = configPrefs.putString(KEY_SCOPE, value)

    override var clientScheme: String
        get() = configPrefs.getString(KEY_CLIENT_SCHEME) ?: ""
        set(value) = configPrefs.putString(KEY_CLIENT_SCHEME, value)

    /**
     * Like partnerCode, this returns null when nothing is stored.
     */
    override var clientClass: String?
        get() = configPrefs.getString(KEY_CLIENT_CLASS)
        set(value) = configPrefs.putString(KEY_CLIENT_CLASS, value)

    override var deviceId: String
        get() = configPrefs.getString(KEY_DEVICE_ID) ?: ""
        set(value) = configPrefs.putString(KEY_DEVICE_ID, value)

    override var deviceModel: String
        get() = configPrefs.getString(KEY_DEVICE_MODEL) ?: ""
        set(value) = configPrefs.putString(KEY_DEVICE_MODEL, value)

    override var location: String
        get() = configPrefs.getString(KEY_LOCATION) ?: ""
        set(value) = configPrefs.putString(KEY_LOCATION, value)

    override var ipAddress: String
        get() = configPrefs.getString(KEY_IP_ADDRESS) ?: ""
        set(value) = configPrefs.putString(KEY_IP_ADDRESS, value)

    /**
     * The setter lowercases with Locale.ROOT, so the stored value does not depend on the device
     * locale; for example, setting "EN" stores "en".
     */
    override var language: String
        get() = configPrefs.getString(KEY_LANGUAGE) ?: ""
        set(value) = configPrefs.putString(KEY_LANGUAGE, value.lowercase(Locale.ROOT))

    override var country: String
        get() = configPrefs.getString(KEY_COUNTRY) ?: ""
        set(value) = configPrefs.putString(KEY_COUNTRY, value)

    // Folder name depends on the configured environment; unknown values fall back to staging.
    override val appFolder: String
        get() {
            // Goes through environment, so an unset environment logs the warning and maps to the
            // staging folder.
            return when (environment) {
                // Matching uses exact, case-sensitive string equality, so a value that differs
                // only in case from the ALPHA or PRODUCTION value selects the staging folder.
                AuthEnvironment.ALPHA.value -> APP_FOLDER_ALPHA
                AuthEnvironment.PRODUCTION.value -> APP_FOLDER
                else -> APP_FOLDER_STAGING
            }
        }

    override var packageName: String
        get() = configPrefs.getString(KEY_PACKAGE_NAME) ?: ""
        set(value) = configPrefs.putString(KEY_PACKAGE_NAME, value)

    /**
     * This and the other two Boolean properties pass false as the fallback, so an absent entry
     * reads as false.
     */
    override var isFirstLaunch: Boolean
        get() = configPrefs.getBoolean(KEY_IS_FIRST_LAUNCH, false)
        set(value) = configPrefs.putBoolean(KEY_IS_FIRST_LAUNCH, value)

    override var appVersion: String
        get() = configPrefs.getString(KEY_SDK_APP_VERSION) ?: ""
        set(value) = configPrefs.putString(KEY_SDK_APP_VERSION, value)

    override var isIgnoreScan: Boolean
        get() = configPrefs.getBoolean(KEY_CAMERA_PERMISSION, false)
        set(value) = configPrefs.putBoolean(KEY_CAMERA_PERMISSION, value)

    override var isRegistered: Boolean
        get() = configPrefs.getBoolean(KEY_IS_REGISTERED, false)
        set(value) = configPrefs.putBoolean(KEY_IS_REGISTERED, value)

    /**
     * Each read creates a new Gson and deserializes a fresh ConfigsModel, so changes to the
     * returned object are not saved unless the property is reassigned. Setting null stores Gson's
     * JSON for null, which reads back as null.
     */
    override var configs: ConfigsModel?
        get() {
            val strJson = configPrefs.getString(KEY_SDK_CONFIGS) ?: ""
            // An empty string, used when nothing is stored, makes Gson return null. Malformed
            // stored JSON makes this getter throw instead.
            return Gson().fromJson(strJson, ConfigsModel::class.java)
        }
        set(value) = configPrefs.putString(KEY_SDK_CONFIGS, Gson().toJson(value))

    /**
     * Uses the same scheme as configs: reparsed on each read, with an absent entry reading as
     * null.
     */
    override var analytics: AnalyticsModel?
        get() {
            val strJson = configPrefs.getString(KEY_GA_CONFIGS) ?: ""
            return Gson().fromJson(strJson, AnalyticsModel::class.java)
        }
        set(value) = configPrefs.putString(KEY_GA_CONFIGS, Gson().toJson(value))

    /**
     * Nullable like partnerCode, so a missing login URL reads as null.
     */
    override var url: String?
        get() = configPrefs.getString(KEY_LOGIN_URL)
        set(value) = configPrefs.putString(KEY_LOGIN_URL, value)
}
