/*
 * Turns a named analytics event into an Events record and emits it to an event sink. The action
 * JSON in the analytics config is looked up by event name to get the action name and a label, and
 * the category comes from the same config. An unknown event name, an empty action config or any
 * parse failure means nothing is emitted. The label comes from either a reason list or a
 * status-code list, using the first entry on success and the second on failure.
 */
package app.auth

import app.events.EventSink
import app.logging.ExceptionLogger.logHandledException
import auth.AnalyticsRepository
import com.google.gson.Gson
import com.weldalia.authentication.domain.model.AnalyticActionModel
import com.weldalia.authentication.domain.model.AnalyticActionModel.StatusCode
import com.weldalia.authentication.domain.model.Events
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.json.JSONObject

@ExperimentalCoroutinesApi
class AnalyticsEventTrackerImpl(
    private val analyticsModelRepository: AnalyticsRepository,
    private val broadcastAnalyticsEventRepository: EventSink,
) : AnalyticsEventTracker {

    override fun trackEvent(eventName: String, isSuccess: Boolean) {
        val event = buildEvent(
            actionModel = findAnalyticAction(eventName),
            category = analyticsModelRepository.getAnalytics().category,
            isSuccess = isSuccess,
        )
        event?.let { broadcastAnalyticsEventRepository.emit(it) }
    }

    private fun buildEvent(actionModel: AnalyticActionModel?, category: String, isSuccess: Boolean): Events? {
        if (actionModel == null) return null
        val actionName = actionModel.name
        val reason = actionModel.reason
        val statusCode = actionModel.statusCode
        // A label is produced only when exactly one of the two lists has entries; when both or
        // neither have entries the label is empty.
        val label = when {
            reason.isNotEmpty() && statusCode.isEmpty() -> pickReason(reason, isSuccess)
            reason.isEmpty() && statusCode.isNotEmpty() -> pickStatusMessage(statusCode, isSuccess)
            else -> ""
        }
        return Events(
            category = category,
            action = actionName,
            label = label,
        )
    }

    /**
     * With two or more entries, index 0 is the success text and index 1 the failure text, and a
     * single entry serves both outcomes. Example: ["ok", "denied"] with isSuccessful false gives
     * "denied". Callers pass only a non-empty list, so reason[0] exists.
     */
    private fun pickReason(reason: List<String>, isSuccessful: Boolean): String =
        if (reason.size > 1) {
            if (isSuccessful) reason[0] else reason[1]
        } else {
            reason[0]
        }

    /**
     * Uses the same index rule as pickReason and formats the result as code, comma, message with
     * no space. Example: entries (200, OK) and (401, Unauthorized) on failure give
     * "401,Unauthorized".
     */
    private fun pickStatusMessage(statusCode: List<StatusCode>, isSuccessful: Boolean): String =
        if (statusCode.size > 1) {
            val code = if (isSuccessful) statusCode[0].code else statusCode[1].code
            val message = if (isSuccessful) statusCode[0].message else statusCode[1].message
            "$code," + "$message"
        } else {
            val code = statusCode[0].code
            val message = statusCode[0].message
            "$code,$message"
        }

    private fun findAnalyticAction(eventName: String): AnalyticActionModel? {
        try {
            val action = analyticsModelRepository.getAnalytics().action
            // An empty action config means no actions are defined, so no event is built.
            if (action.isEmpty()) return null
            val json = JSONObject(action)
            return if (json.has(eventName)) {
                val actionObj = json.getJSONObject(eventName)
                val reason = parseReasons(actionObj)
                val statusCode = parseStatusCodes(actionObj)
                // The name key is required, because getString throws when it is absent and the
                // catch below turns that into null. The reason and status_code keys may be missing
                // and then yield empty lists.
                val actionName = actionObj.getString(KEY_NAME)
                AnalyticActionModel(actionName, reason, statusCode)
            } else {
                null
            }
        } catch (ex: Exception) {
            // Any exception in the lookup, including malformed JSON, is logged under the tag below
            // and swallowed, so the method returns null instead of throwing.
            logHandledException(ex, BROADCAST_ANALYTIC_EVENT_USE_CASE_IMPL, "manualFindAction")
        }
        return null
    }

    private fun parseReasons(actionObj: JSONObject): ArrayList<String> {
        val reasonList = ArrayList<String>()
        val reasonJsonArray = actionObj.optJSONArray(KEY_REASON)
        if (reasonJsonArray != null) {
            for (index in 0 until reasonJsonArray.length()) {
                reasonList.add(reasonJsonArray.getString(index))
            }
        }
        return reasonList
    }

    private fun parseStatusCodes(actionObj: JSONObject): ArrayList<StatusCode> {
        val statusCodeList = ArrayList<StatusCode>()
        val statusCodeJsonArray = actionObj.optJSONArray(KEY_STATUS_CODE)
        if (statusCodeJsonArray != null) {
            for (index in 0 until statusCodeJsonArray.length()) {
                // Each array element is re-serialised and mapped onto StatusCode by Gson. A
                // non-object element makes getJSONObject throw, which is caught in
                // findAnalyticAction.
                val statusCode = Gson().fromJson(
                    statusCodeJsonArray.getJSONObject(index).toString(),
                    StatusCode::class.java,
                )
                statusCodeList.add(statusCode)
            }
        }
        return statusCodeList
    }

    companion object {
        private const val KEY_NAME = "name"
        private const val KEY_REASON = "reason"
        private const val KEY_STATUS_CODE = "status_code"
        private const val BROADCAST_ANALYTIC_EVENT_USE_CASE_IMPL = "BroadcastAnalyticEventUseCaseImpl"
    }
}
