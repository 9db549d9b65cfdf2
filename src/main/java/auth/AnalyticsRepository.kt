/*
 * Contract for saving analytics settings from JSON text and reading them back.
 */
package auth

import com.weldalia.authentication.domain.model.AnalyticsModel

interface AnalyticsRepository {
    fun saveAnalytics(json: String)
    fun getAnalytics(): AnalyticsModel
}
