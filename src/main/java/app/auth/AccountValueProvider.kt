package app.auth

import kotlinx.coroutines.flow.Flow

/**
 * Each key yields a flow of its stored value, which may be null.
 */
interface AccountValueProvider {
    fun getValueFlow(key: String): Flow<String?>
}
