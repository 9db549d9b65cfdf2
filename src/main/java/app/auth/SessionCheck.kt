package app.auth

/**
 * Suspends, so callers need a coroutine to check the session.
 */
interface SessionCheck {
    suspend fun hasInternetConnection(): Boolean
}
