/*
 * Declares a sink that accepts analytics data as a JSON string.
 */
package app.auth

interface AnalyticsJsonReporter {
    fun saveAnalyticsJson(strJson: String)
}
