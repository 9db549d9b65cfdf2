package app.auth

import kotlinx.coroutines.flow.Flow

/**
 * Returns a Flow of Unit, so completion or failure comes through collection.
 */
interface EventTracker {
    fun trackEvent(key: String, params: String): Flow<Unit>
}
