/*
 * Passes the analytics JSON string unchanged to the analytics repository for saving.
 */
package app.auth

import auth.AnalyticsRepository

class AnalyticsModelJsonReporter(
    private val analyticsModelRepository: AnalyticsRepository,
) : AnalyticsJsonReporter {

    override fun saveAnalyticsJson(strJson: String) {
        analyticsModelRepository.saveAnalytics(strJson)
    }
}
