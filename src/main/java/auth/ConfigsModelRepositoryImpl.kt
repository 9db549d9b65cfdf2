/*
 * Reshapes a raw remote config JSON string into a ConfigsModel and stores it through
 * AuthPreferenceRepository.configs. parseConfigs builds a new root from the identity section,
 * overlays fields taken from sdk, qr and partner, adds a whitelist_url list of base URLs, and lets
 * Gson map the root onto the model. saveConfigs logs any failure and keeps the previous configs,
 * while getConfigs falls back to a default model.
 */
package auth

import androidx.core.util.PatternsCompat
import app.logging.ExceptionLogger
import com.google.gson.Gson
import com.weldalia.authentication.domain.model.ConfigsModel
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

class ConfigsModelRepositoryImpl(
    private val authPreferenceRepository: AuthPreferenceRepository
) : ConfigsModelRepository {

    companion object {
        private const val KEY_IDENTITY = "identity"
        private const val KEY_SDK = "sdk"
        private const val KEY_SC = "sc"
        private const val KEY_QR = "qr"
        private const val KEY_SCANNER = "scanner"
        private const val KEY_PARTNER = "partner"
        private const val KEY_WHITELIST_URL = "whitelist_url"
    }

    private val gson=Gson();
    private fun parseConfigs(strJson: String): ConfigsModel {
        val json = JSONObject(strJson)
        val whitelistUrl = ArrayList<String>()
        // Starts empty, so a payload without identity still yields a root that carries the other
        // sections and whitelist_url.
        var rootJson = JSONObject()

        json.optJSONObject(KEY_IDENTITY)?.let { identity ->
            whitelistUrl.addAll(extractUrls(identity))
            rootJson = JSONObject(identity.toString())
        }

        json.optJSONObject(KEY_SDK)?.let { sdk ->
            // A null fallback, so an sdk object without sc keeps the identity's sc.
            sdk.optString(KEY_SC, null)?.let { fallbackScope ->
                rootJson.put(KEY_SC, fallbackScope)
            }
        }

        // Only the scanner object is lifted from qr to the root; the other qr fields are dropped.
        json.optJSONObject(KEY_QR)?.let { qr ->
            qr.optJSONObject(KEY_SCANNER)?.let { scanner ->
                rootJson.put(KEY_SCANNER, scanner)
            }
        }

        json.optJSONObject(KEY_PARTNER)?.let { partnerJson ->
            rootJson.put(KEY_PARTNER, partnerJson)
            whitelistUrl.addAll(extractUrls(partnerJson))
        }

        // Identity URLs come first, then partner URLs. Each group is deduplicated and sorted on
        // its own, so a host found in both sections is listed twice.
        rootJson.put(KEY_WHITELIST_URL, JSONArray(whitelistUrl))
        return gson.fromJson(rootJson.toString(), ConfigsModel::class.java)
    }

    // Collects the distinct, sorted base URLs of all plain values in the object.
    private fun extractUrls(jsonObject: JSONObject): List<String> {
        // Only top-level values are considered. Nested arrays, objects and JSON null are skipped,
        // and numbers or booleans turn into strings that getBaseUrl rejects. Two values on one
        // host with different paths reduce to the same base URL and are kept once.
        return jsonObject.keys().asSequence()
            .associateWith { key ->
                when (val value = jsonObject.get(key)) {
                    is JSONArray, is JSONObject -> null
                    JSONObject.NULL -> null
                    else -> value.toString()
                }
            }
            .mapNotNull { (_, value) -> getBaseUrl(value) }
            .distinct()
            .filter { value ->
                PatternsCompat.WEB_URL.matcher(value).matches()
            }
            .sorted()
    }

    private fun getBaseUrl(stringUrl: String?): String? {
        if (stringUrl == null || (!stringUrl.startsWith("http://", true) && !stringUrl.startsWith("https://", true))) return null

        // The authority keeps any port and user info, so only the path, query and fragment are
        // stripped. A malformed value is logged and dropped.
        return try {
            val url = URL(stringUrl)
            "${url.protocol}://${url.authority}"
        } catch (ex: Exception) {
            ExceptionLogger.logHandledException(ex, "ConfigsModelRepositoryImpl", "getBaseUrl")
            null
        }
    }
    override fun saveConfigs(strJson: String) {
        try {
            authPreferenceRepository.configs = parseConfigs(strJson)
        } catch (ex: Exception) {
            val paramsInfo = mapOf(
                "Key" to "ConfigsModelRepository",
                "Value" to "ConfigsModelRepository saveConfigs() failed"
            )
            val cause = Exception(ex)
            ExceptionLogger.logHandledException(cause, paramsInfo)
        }
    }

    override fun getConfigs(): ConfigsModel {
        // Each call deserializes the stored JSON anew, and every call made while nothing is stored
        // logs the empty-model event again.
        return authPreferenceRepository.configs ?: run {
            val paramsInfo = mapOf(
                "Key" to "ConfigsModelRepository",
                "Value" to "getConfigs() is empty model"
            )
            val cause = Exception("NULL")
            ExceptionLogger.logHandledException(cause, paramsInfo)
            ConfigsModel()
        }
    }
}
