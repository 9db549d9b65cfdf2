/*
 * Turns an analytics JSON document into an AnalyticsModel and keeps it in
 * AuthPreferenceRepository.analytics, where getAnalytics reads it back. Neither method throws. A
 * bad document is logged and ignored, and a missing stored model is logged and replaced by an
 * empty one.
 */
package auth

import app.logging.ExceptionLogger
import com.weldalia.authentication.domain.model.AnalyticsModel
import org.json.JSONObject

class AnalyticsRepositoryImpl(
    private val authPreferenceRepository: AuthPreferenceRepository
) : AnalyticsRepository {
    override fun saveAnalytics(json: String) {
        // Expects {"Screens":{...},"Events":{"Account":{"Action":{...},"Category":"..."}}}. Any
        // missing key or wrong type throws JSONException, which the catch below handles, so the
        // stored analytics keeps its previous value. The text is parsed once for each field.
        try {
            val screens = JSONObject(json).getJSONObject("Screens")
            val action = JSONObject(json).getJSONObject("Events").getJSONObject("Account")
                .getJSONObject("Action")
            val category = JSONObject(json).getJSONObject("Events").getJSONObject("Account")
                .getString("Category")
            authPreferenceRepository.analytics = AnalyticsModel().also {
                // Screens and action are kept as JSON text; category is kept as a plain string.
                it.screens = screens.toString()
                it.action = action.toString()
                it.category = category
            }
        } catch (e: Exception) {
            ExceptionLogger.logHandledException(
                Exception(e),
                mapOf(
                    "Key" to "AnalyticsModelRepository",
                    "Value" to "AnalyticsModelRepository saveAnalyticsModel() failed"
                )
            )
        }
    }

    /**
     * Never returns null. When nothing is stored, it returns a new default model and logs a
     * handled exception on each such call.
     */
    override fun getAnalytics(): AnalyticsModel {
        return authPreferenceRepository.analytics ?: AnalyticsModel().also {
            ExceptionLogger.logHandledException(
                Exception("NULL"),
                mapOf(
                    "Key" to "AnalyticsModelRepository",
                    "Value" to "getAnalyticsModel() is empty model"
                )
            )
        }
    }

    companion object
}
