/*
 * Contract for a one-shot step that fills in client configuration.
 */
package app.auth

interface ClientConfigInitializer {
    fun configure()
}
