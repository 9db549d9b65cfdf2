/*
 * Contract for recording that a screen, identified by its name, was shown.
 */
package app.auth

interface ScreenTracker {
    fun trackScreen(screenName: String)
}
