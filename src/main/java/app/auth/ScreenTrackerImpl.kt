/*
 * Emits a Screens record for each tracked screen, first translating the name through a JSON object
 * of screen name mappings in the analytics config. An empty config, or a name with no entry,
 * passes the original name through unchanged.
 */
package app.auth

import app.events.ScreenSink
import auth.AnalyticsRepository
import com.weldalia.authentication.domain.model.Screens
import org.json.JSONObject

class ScreenTrackerImpl(
    private val analyticsModelRepository: AnalyticsRepository,
    private val broadcastAnalyticsScreenRepository: ScreenSink,
) : ScreenTracker {

    override fun trackScreen(screenName: String) {
        broadcastAnalyticsScreenRepository.emit(buildScreens(screenName))
    }

    private fun buildScreens(screenName: String): Screens {
        val screenJson = analyticsModelRepository.getAnalytics().screens
        if (screenJson.isEmpty()) return Screens(screenName)
        // Parse errors are not caught here, so malformed screen JSON throws out of trackScreen.
        // Example: with {"home":"Home Screen"}, "home" emits Screens("Home Screen").
        val json = JSONObject(screenJson)
        return if (json.has(screenName)) {
            Screens(json.getString(screenName))
        } else {
            Screens(screenName)
        }
    }
}
