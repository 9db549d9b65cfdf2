/*
 * Declares a source whose configs can be observed as a string flow.
 */
package app.auth

import kotlinx.coroutines.flow.Flow

interface ConfigSource {
    fun observeConfigs(): Flow<String>
}
