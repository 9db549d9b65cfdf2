/*
 * Contract for recording a named error event with an optional code and message.
 */
package app.auth

interface ErrorEventTracker {
    fun trackError(eventName: String, errorCode: String? = null, errorMessage: String? = null)
}
