/*
 * Declares a source that supplies configs as a flow of strings.
 */
package app.auth

import kotlinx.coroutines.flow.Flow

interface ConfigFetcher {
    fun fetchConfigs(): Flow<String>
}
