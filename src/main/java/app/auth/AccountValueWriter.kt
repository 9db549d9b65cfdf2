/*
 * Contract for storing a string under a key, completing as a Unit flow.
 */
package app.auth

import kotlinx.coroutines.flow.Flow

interface AccountValueWriter {
    fun setValue(key: String, params: String): Flow<Unit>
}
