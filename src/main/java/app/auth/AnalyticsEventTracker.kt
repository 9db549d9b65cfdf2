/*
 * Contract for recording a named analytics event together with whether it succeeded.
 */
package app.auth

interface AnalyticsEventTracker {
    fun trackEvent(eventName: String, isSuccess: Boolean)
}
