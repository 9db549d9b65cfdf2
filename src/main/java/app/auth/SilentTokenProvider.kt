/*
 * Contract for fetching a flow of strings from a given silent token.
 */
package app.auth

import kotlinx.coroutines.flow.Flow

interface SilentTokenProvider {
    fun fetchSilentToken(silentToken: String): Flow<String>
}
