package app.auth

/**
 * Suspends, so callers need a coroutine to check the connection.
 */
interface SessionCheck {
    suspend fun hasInternetConnection(): Boolean
}
